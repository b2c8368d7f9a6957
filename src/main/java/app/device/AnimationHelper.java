/*
 * Plays a three-step animation on a view and runs a callback once the last step ends, or runs the
 * callback at once when animation is off. Each step's end listener starts the next step on the
 * same view, so the chain runs a1, a2, a3 and then the action. The short overload enables
 * animation only on SDK level M or above and uses the full-size set; the long overload lets the
 * caller choose both.
 */
package app.device;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import app.ResourceIds;

public class AnimationHelper {
    /**
     * Compares the SDK level cached in ResourceIds against Marshmallow.
     */
    public static boolean isAtLeastMarshmallow(){
        return ResourceIds.sdkVersion>=Build.VERSION_CODES.M;
    }

    public static void runAfterAnimation(final Runnable action, final View viewToAnimate, final Context context){
        runAfterAnimation(action,viewToAnimate,context,isAtLeastMarshmallow(),false);
    }
    /**
     * With animationEnabled false the action runs synchronously on the caller's thread and nothing
     * is loaded or started; a null action is allowed in both branches.
     */
    public static void runAfterAnimation(final Runnable action, final View viewToAnimate, final Context context, boolean animationEnabled,boolean small){
        if (!animationEnabled) {
            if (action != null) {
                action.run();
            }
        } else {
            final Animation a1;
            final Animation a2;
            final Animation a3;
            // small selects the resources suffixed _s; the chosen set is loaded fresh on every
            // call.
            if (!small) {
                a1 = AnimationUtils.loadAnimation(context, ResourceIds.getAnimId(context, "a_b_1"));
                a2 = AnimationUtils.loadAnimation(context, ResourceIds.getAnimId(context, "a_b_2"));
                a3 = AnimationUtils.loadAnimation(context, ResourceIds.getAnimId(context, "a_b_3"));
            } else {
                a1 = AnimationUtils.loadAnimation(context, ResourceIds.getAnimId(context, "a_b_1_s"));
                a2 = AnimationUtils.loadAnimation(context, ResourceIds.getAnimId(context, "a_b_2_s"));
                a3 = AnimationUtils.loadAnimation(context, ResourceIds.getAnimId(context, "a_b_3_s"));
            }
            // All listeners are attached before a1 starts, so the end of each step can hand off to
            // the next.
            a1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // start next
                    try {
                        // Exceptions and OutOfMemoryError from starting the next step are
                        // swallowed; the chain then stops there and the action never runs.
                        viewToAnimate.startAnimation(a2);
                    } catch (Exception e) {
                    } catch (OutOfMemoryError e)
                    {}
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            a2.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // start next
                    try {
                        viewToAnimate.startAnimation(a3);
                    } catch (Exception e) {
                    } catch (OutOfMemoryError e)
                    {}
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            a3.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // execute event
                    try {
                        // The action runs from the end callback of a3, after all three steps;
                        // anything it throws is swallowed here.
                        if (action != null) {
                            action.run();
                        }
                    } catch (Exception e) {
                    } catch (OutOfMemoryError e)
                    {}
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            // Only this first start is unguarded, so an exception here reaches the caller.
            viewToAnimate.startAnimation(a1);
        }
    }
}
