/*
 * Provides a RelativeLayout subclass with empty onShow and onHide hooks, plus two static 400 ms
 * alpha transitions. fadeIn inflates a layout into the activity's "container" view, starts it
 * transparent, calls its onShow and animates alpha from 0 to 1. fadeOut animates a given screen
 * from 1 to 0 and then detaches it from its parent. Both run the caller's callback from the
 * animator's end listener, and errors inside the transitions are swallowed.
 */
package app.Screens;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewManager;
import android.widget.RelativeLayout;

import ada.debug.DebugLog;
import app.RootActivity;
import app.ResourceIds;
import app.WeatherApp;

public class FadeLayout extends RelativeLayout {

  public FadeLayout(Context context) {
    super(context);
  }

  public FadeLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public FadeLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Hook that fadeIn calls right after the new screen is added and before any frame of the fade;
   * it is empty here so subclasses can override it.
   */
  public void onShow() {
    
  }

  public void onHide() {
  }

  /**
   * The inflated layout's root must be a FadeLayout because it is cast to call onShow. A failure
   * anywhere in setup is only traced through DebugLog, and no callback runs.
   */
  public static void fadeIn(final int fadeLayoutId, final Runnable onFinished) {
    try {
      RootActivity activity = WeatherApp.getActivity();
      RelativeLayout parentLayout = (RelativeLayout) activity.findViewById(ResourceIds.getViewId(activity, "container"));
      LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // attachToRoot is false, so the container only supplies layout params; the view is attached
      // by the addView call below.
      final RelativeLayout newScreen = (RelativeLayout) inflater.inflate(fadeLayoutId, parentLayout, false);
      ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
      // Alpha is set to 0 before adding, so the screen never shows at full opacity ahead of the
      // first animation frame.
      newScreen.setAlpha(0f);
      parentLayout.addView(newScreen);
      ((FadeLayout)newScreen).onShow();
      animator.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          try {
              if ( onFinished != null )
                  onFinished.run();
          } catch (Exception ignore) {
          } catch (OutOfMemoryError e) {
          }

        }
      });
      animator.addUpdateListener(
        new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator animation) {
            try {
              // Each frame copies the animated fraction straight into alpha, for example 0.5
              // halfway through the 400 ms.
              newScreen.setAlpha((Float) animation.getAnimatedValue());
              newScreen.requestLayout();
            } catch (Exception ignore) {
            } catch (OutOfMemoryError e) {
            }
          }
        }
      );
      animator.setDuration(400);
      animator.setStartDelay(0L);
      animator.start();
    } catch (Exception ex) {
      DebugLog.trace("e:"+ex.getMessage());
    } catch (OutOfMemoryError e) {
    }
  }

  public static void fadeOut(final Runnable onFinished, final FadeLayout screen) {
    try {
      // Clearing the listeners stops the fading screen from reacting to clicks or touches during
      // the 400 ms.
      screen.setOnClickListener(null);
      screen.setOnTouchListener(null);

      ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
      animator.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          try {
            if ( screen != null ) {
              // onFinished runs only when the screen still had a parent at the end, so a screen
              // that was already detached finishes silently.
              ViewManager parent = (ViewManager)screen.getParent();
              if ( parent != null ) {
                parent.removeView(screen);
                if ( onFinished != null )
                  onFinished.run();
              }
            }
          } catch (Exception ignore) {
          } catch (OutOfMemoryError e) {
          }
        }
      });
      animator.addUpdateListener(
        new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator animation) {
            try {
              screen.setAlpha((Float) animation.getAnimatedValue());
              screen.requestLayout();
            } catch (Exception ignore) {
            } catch (OutOfMemoryError e) {
            }
          }
        }
      );
      animator.setDuration(400);
      animator.setStartDelay(0L);
      animator.start();
    } catch (Exception ignore) {
    } catch (OutOfMemoryError e) {
    }
  }
}
