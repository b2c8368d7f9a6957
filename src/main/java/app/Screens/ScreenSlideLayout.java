/*
 * Moves full-screen RelativeLayout screens in and out of a parent, either by sliding their
 * horizontal margins over 400 ms or by alpha fades, with immediate variants when animation is off.
 * slideIn and slideOut increment the shared activeAnimations counter and then dispatch to an
 * animated or an immediate helper. Each path decrements the counter once it finishes or fails, and
 * isAnimating reports whether any transition is still pending. When glScreen is set, the
 * "gl_view_parent" view is shown, shifted in step with the screen and lifted 64 dp, and the GL
 * renderer switches to continuous mode. Completion callbacks are stored on the screen and run
 * after the transition.
 */
package app.Screens;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.RelativeLayout;

import ada.debug.DebugLog;
import app.RootActivity;
import app.ResourceIds;
import app.WeatherApp;
import app.Screens.Items.BarButtons;
import app.astro.GlViewManager;
import app.device.NetworkUtils;
import app.AppScreens.ScreenRequest;

import java.util.concurrent.atomic.AtomicInteger;

public class ScreenSlideLayout extends RelativeLayout {
	/**
	 * Number of transitions begun but not yet finished. slideIn, slideOut, fadeIn and fadeOut
	 * raise it, and each completion or early exit lowers it, so it returns to 0 only when every
	 * pending transition has ended.
	 */
	static AtomicInteger activeAnimations = new AtomicInteger(0);
	/**
	 * Callback for the transition currently applied to this screen. The slide methods set it
	 * alongside the callback they run themselves.
	 */
	Runnable onFinished = null;


	/**
	 * Besides reporting whether the counter is non-zero, this clears BarButtons' transitioning and
	 * iconAnimating flags when it sees the counter at zero. Callers that poll this method
	 * therefore also reset those flags.
	 */
	public static synchronized boolean isAnimating() {
		if (activeAnimations.get() == 0) {
			if (BarButtons.transitioning) {
				BarButtons.transitioning = false;
				BarButtons.iconAnimating = false;
			}
			return false;
		}
		return true;		
	}

	public ScreenSlideLayout(Context context) {
		super(context);
	}

	public ScreenSlideLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScreenSlideLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void onShow() { }
	
	/**
	 * attached and fromRight record the last slide applied; fromRight is true for every request
	 * other than FROM_RIGHT_TO_LEFT.
	 */
	boolean attached=false;
	boolean fromRight=false;
	/**
	 * Animator built by animateSlideIn or animateSlideOut; it is reset to null when the slide ends
	 * or when the immediate variants run.
	 */
	public ValueAnimator animator=null;

	/**
	 * When true, the end of an animated slide-in invalidates the activity's "container" view so
	 * that it redraws.
	 */
	public static boolean refreshContainer = false;

	/**
	 * Overload that passes glScreen as false.
	 */
	public static void slideIn(final ScreenRequest request, final int layoutId, final int parentLayoutId, final Runnable onFinished,
			final boolean animate) { 
		
		ScreenSlideLayout.slideIn(request, layoutId, parentLayoutId, onFinished, false, animate);
	}
	
	/**
	 * Expects slideIn to have already incremented activeAnimations; each early return and the
	 * normal end decrement it exactly once. The new screen is placed one width to the right and
	 * then set back to zero margins before the method returns.
	 */
	public static void showWithoutAnimation(final ScreenRequest request, final int layoutId, final int parentLayoutId, final Runnable onFinished,
			final boolean glScreen) {
		
		final RootActivity activity = WeatherApp.getActivity();
        if ( activity == null ) {
            activeAnimations.decrementAndGet();
            return;
        }
		final RelativeLayout parentLayout = (RelativeLayout) activity.findViewById(parentLayoutId);
        if ( parentLayout == null ) {
            activeAnimations.decrementAndGet();
            return;
        }
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without attaching, so the parent only supplies RelativeLayout params, which the
		// margin code below casts and edits.
		final RelativeLayout newScreen = (RelativeLayout) inflater.inflate(layoutId, parentLayout, false);
        if ( newScreen == null ) {
            activeAnimations.decrementAndGet();
            return;
        }
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) newScreen.getLayoutParams();
		int width = (activity.getResources().getDisplayMetrics().widthPixels);
		((ScreenSlideLayout) newScreen).animator=null;
		((ScreenSlideLayout) newScreen).fromRight=true;
		// With width 1080 this gives a left margin of 1080 and a right margin of -1080, which
		// shifts the screen one full display width to the right.
		params.setMargins(width, 0, -width, 0);
		parentLayout.addView(newScreen);
		
		((ScreenSlideLayout) newScreen).onShow();

        ((ScreenSlideLayout)newScreen).onFinished = onFinished;
        
        if ( glScreen ) {
            RelativeLayout glParent = (RelativeLayout) activity.findViewById(ResourceIds.getViewId(activity, "gl_view_parent"));
            glParent.setVisibility(View.VISIBLE);            
		}

        try {
    		RelativeLayout.LayoutParams curParams = (LayoutParams) newScreen.getLayoutParams();
    		// Zero margins put the screen over the parent's full area.
    		curParams.setMargins(0, 0, 0, 0);
    		newScreen.setLayoutParams(curParams);

    		newScreen.requestLayout();

            if ( glScreen ) {
                final RootActivity currentActivity = WeatherApp.getActivity();
                if ( currentActivity != null ) {
                    RelativeLayout glParent = (RelativeLayout) currentActivity.findViewById(ResourceIds.getViewId(currentActivity, "gl_view_parent"));
                    RelativeLayout.LayoutParams glParams = (LayoutParams) glParent.getLayoutParams();
                    // The GL view keeps a top margin of minus 64 dp, converted to pixels, so it
                    // sits that far above its normal position.
                    glParams.setMargins(0, -(int)NetworkUtils.dpToPx(currentActivity, 64f), 0, 0);
                    glParent.setLayoutParams(glParams);
                    glParent.requestLayout();
                }
            }
        } catch (Exception ignore) {
        } catch (OutOfMemoryError e) {
        }
		
        try {
        	((ScreenSlideLayout) newScreen).animator=null;
            if ( glScreen ) {
                // Once the screen is in place, the GL view renders continuously.
                GlViewManager.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
            }
            if ( onFinished != null )
                onFinished.run();
        } catch (Exception ignore) {
        } catch (OutOfMemoryError e) {
        }

        synchronized(ScreenSlideLayout.class) {
            activeAnimations.decrementAndGet();
        }
	}

	/**
	 * Builds and configures a 400 ms slide for a newly inflated screen but does not start it, so
	 * activeAnimations stays raised until the end listener runs. Early returns decrement the
	 * counter, as in showWithoutAnimation.
	 */
	public static void animateSlideIn(final ScreenRequest request, final int layoutId, final int parentLayoutId, final Runnable onFinished,
			final boolean glScreen) {
		
		final RootActivity activity = WeatherApp.getActivity();
        if ( activity == null ) {
            activeAnimations.decrementAndGet();
            return;
        }
		final RelativeLayout parentLayout = (RelativeLayout) activity.findViewById(parentLayoutId);
        if ( parentLayout == null ) {
            activeAnimations.decrementAndGet();
            return;
        }
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final RelativeLayout newScreen = (RelativeLayout) inflater.inflate(layoutId, parentLayout, false);
        if ( newScreen == null ) {
            activeAnimations.decrementAndGet();
            return;
        }
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) newScreen.getLayoutParams();
		int width = (activity.getResources().getDisplayMetrics().widthPixels);
		((ScreenSlideLayout) newScreen).animator=null;
		// FROM_RIGHT_TO_LEFT starts the screen one width to the left and animates from -width to
		// 0; every other request starts it one width to the right and animates from width to 0.
		if (request==ScreenRequest.FROM_RIGHT_TO_LEFT) {
			((ScreenSlideLayout) newScreen).fromRight=false;
			params.setMargins(-width, 0, width, 0);
			((ScreenSlideLayout) newScreen).animator = ValueAnimator.ofInt(-width,0);
		} else {
			((ScreenSlideLayout) newScreen).fromRight=true;
			params.setMargins(width, 0, -width, 0);
			((ScreenSlideLayout) newScreen).animator = ValueAnimator.ofInt(width,0);
		}
		parentLayout.addView(newScreen);
		((ScreenSlideLayout) newScreen).onShow();

        ((ScreenSlideLayout)newScreen).onFinished = onFinished;

		if ( glScreen ) {
            RelativeLayout glParent = (RelativeLayout) activity.findViewById(ResourceIds.getViewId(activity,"gl_view_parent"));
            glParent.setVisibility(View.VISIBLE);
		}

		// The animator is only prepared here; it is started elsewhere.
		((ScreenSlideLayout) newScreen).animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                try {
            		RelativeLayout.LayoutParams curParams = (LayoutParams) newScreen.getLayoutParams();
            		// Margins are reset only when both sides are still non-zero; otherwise the
            		// layout is left as it is.
            		if (curParams.leftMargin != 0 && curParams.rightMargin != 0) {
                		curParams.setMargins(0, 0, 0, 0);
                		newScreen.setLayoutParams(curParams);

                		newScreen.requestLayout();
            		}

                    if (refreshContainer) {
                        ViewGroup viewGroup = (ViewGroup) WeatherApp.getActivity().findViewById(ResourceIds.getViewId(WeatherApp.getActivity(),"container"));
                        viewGroup.invalidate();
                    }

                	((ScreenSlideLayout) newScreen).animator=null;
                    if ( glScreen ) {
                        GlViewManager.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
                    }
                    if ( onFinished != null )
                        onFinished.run();
                } catch (Exception ignore) {
                } catch (OutOfMemoryError e) {
                }

                // The counter is lowered after the try block, so a failing layout step or callback
                // still ends the transition.
                synchronized(ScreenSlideLayout.class) {
                    activeAnimations.decrementAndGet();
                }
            }
        });
		((ScreenSlideLayout) newScreen).animator.addUpdateListener(
				new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						try {
		            		RelativeLayout.LayoutParams curParams = (LayoutParams) newScreen.getLayoutParams();
		            		// Each frame sets the left margin to minus the value and the right
		            		// margin to the value. With a value of 540 the margins become -540 and
		            		// 540, and at the final value 0 the screen is in place.
		            		curParams.setMargins(-(Integer) animation.getAnimatedValue(), 0, (Integer) animation.getAnimatedValue(), 0);
		            		newScreen.setLayoutParams(curParams);
		            		newScreen.requestLayout();

                            if ( glScreen ) {
                                final RootActivity currentActivity = WeatherApp.getActivity();
                                if ( currentActivity != null ) {
                                    RelativeLayout glParent = (RelativeLayout) currentActivity.findViewById(ResourceIds.getViewId(currentActivity, "gl_view_parent"));
                                    RelativeLayout.LayoutParams glParams = (LayoutParams) glParent.getLayoutParams();
                                    // The GL view follows the same horizontal offset while keeping
                                    // its -64 dp top margin.
                                    glParams.setMargins(-(Integer) animation.getAnimatedValue(), -(int)NetworkUtils.dpToPx(currentActivity, 64f), (Integer) animation.getAnimatedValue(), 0);
                                    glParent.setLayoutParams(glParams);
                                    glParent.requestLayout();
                                }
                            }

						} catch (Exception ignore) {
						} catch (OutOfMemoryError e) {
						}					
			        }
				}
			);

		((ScreenSlideLayout) newScreen).animator.setDuration(400);
		((ScreenSlideLayout) newScreen).animator.setStartDelay(0L);
	}
	
	/**
	 * Entry point for showing a screen. The counter is raised before dispatch, so isAnimating
	 * reports true from this call until the chosen helper decrements it; if the helper throws, the
	 * catch lowers the counter instead.
	 */
	public static void slideIn(final ScreenRequest request, final int layoutId, final int parentLayoutId, final Runnable onFinished, 
			final boolean glScreen, final boolean animate) { 
		synchronized(ScreenSlideLayout.class) {
			activeAnimations.incrementAndGet();
		}
		
		// Exceptions here are traced and lower the counter again. OutOfMemoryError is caught
		// separately because it is not an Exception.
		try {
			if (animate)
				animateSlideIn(request, layoutId, parentLayoutId, onFinished, glScreen);
			else
				showWithoutAnimation(request, layoutId, parentLayoutId, onFinished, glScreen);
		 
		} catch (Exception ex) {
			DebugLog.trace("e:" + ex.getMessage());
			activeAnimations.decrementAndGet();
		} catch (OutOfMemoryError e) {
			activeAnimations.decrementAndGet();
		}
	}
	
	public static void slideOut(final ScreenRequest request, final int newScreenId, final Runnable onFinished, 
			final ScreenSlideLayout curScreen, final boolean animate) {
		slideOut(request, newScreenId, onFinished, curScreen, false, animate);
	}
	
	/**
	 * Moves the screen one width to the left, hides the GL view, detaches the screen and runs
	 * onFinished in a single pass, then decrements the counter that slideOut raised.
	 */
	public static void removeWithoutAnimation(final ScreenRequest request, final int newScreenId, final Runnable onFinished,
			final ScreenSlideLayout curScreen, final boolean glScreen) {
		int width = curScreen.getResources().getDisplayMetrics().widthPixels;
		curScreen.animator=null;
		curScreen.onFinished = onFinished;
		curScreen.attached=false;
		
		if (curScreen!=null)
			curScreen.attached=true;

		try {
    		RelativeLayout.LayoutParams curParams = (LayoutParams) curScreen.getLayoutParams();
    		// With width 1080 the margins become -1080 and 1080, which shifts the screen fully off
    		// to the left before it is removed.
    		curParams.setMargins(-width, 0, width, 0);
    		curScreen.setLayoutParams(curParams);
    		curScreen.requestLayout();

            if ( glScreen ) {
                final RootActivity currentActivity = WeatherApp.getActivity();
                if ( currentActivity != null ) {
                    RelativeLayout glParent = (RelativeLayout) currentActivity.findViewById(ResourceIds.getViewId(currentActivity, "gl_view_parent"));
                    RelativeLayout.LayoutParams glParams = (LayoutParams) glParent.getLayoutParams();
                    glParams.setMargins(-width, -(int)NetworkUtils.dpToPx(currentActivity, 64f), width, 0);
                    glParent.setLayoutParams(glParams);
                    glParent.requestLayout();
                }
            }
		} catch (Exception ignore) {
		} catch (OutOfMemoryError e) {
		}
		
		
		
		try {
            curScreen.animator=null;
            if ( glScreen ) {
                final RootActivity currentActivity = WeatherApp.getActivity();
                if ( currentActivity != null ) {
                    RelativeLayout glParent = (RelativeLayout) currentActivity.findViewById(ResourceIds.getViewId(currentActivity, "gl_view_parent"));
                    glParent.setVisibility(View.GONE);
                }
            }
            // Removal happens only when the screen still has a parent, so a screen that is already
            // detached is skipped here.
            if (curScreen != null) {
                if ( curScreen.getParent() != null ) {
                    ViewManager parent = (ViewManager)curScreen.getParent();
                    if ( parent != null )
                        parent.removeView(curScreen);
                }
            }
            if ( onFinished != null )
                onFinished.run();
            
		} catch (Exception ignore) {
		} catch (OutOfMemoryError e) {
		}
		
		synchronized(ScreenSlideLayout.class) {
            activeAnimations.decrementAndGet();
        }
	}
	
	/**
	 * Configures a 400 ms slide that moves the current screen off screen but does not start it.
	 * Its end listener hides the GL view, detaches the screen, runs onFinished and lowers the
	 * counter.
	 */
	public static void animateSlideOut(final ScreenRequest request, final int newScreenId, final Runnable onFinished,
			final ScreenSlideLayout curScreen, final boolean glScreen) {
		
		final int width = curScreen.getResources().getDisplayMetrics().widthPixels;
		curScreen.animator=null;
		// FROM_RIGHT_TO_LEFT animates from 0 to width, which through the update rule below drives
		// the left margin from 0 to -width and moves the screen off to the left. Other requests
		// animate from 0 to -width and move it off to the right.
		if (request==ScreenRequest.FROM_RIGHT_TO_LEFT) {
			curScreen.fromRight=false;
			curScreen.animator = ValueAnimator.ofInt(0, width);
		} else {
			curScreen.fromRight=true;
			curScreen.animator = ValueAnimator.ofInt(0, -width);
		}
		
		curScreen.onFinished = onFinished;
		curScreen.attached=false;
		
		if (curScreen!=null)
			curScreen.attached=true;

		curScreen.animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    curScreen.animator=null;
                    if ( glScreen ) {
                        final RootActivity currentActivity = WeatherApp.getActivity();
                        if ( currentActivity != null ) {
                            RelativeLayout glParent = (RelativeLayout) currentActivity.findViewById(ResourceIds.getViewId(currentActivity, "gl_view_parent"));
                            glParent.setVisibility(View.GONE);
                        }
                    }
                    if (curScreen != null) {
                        if ( curScreen.getParent() != null ) {
                            ((ViewManager)curScreen.getParent()).removeView(curScreen);
                        }
                    }
                    if ( onFinished != null )
                        onFinished.run();
                    
    			} catch (Exception ignore) {
                } catch (OutOfMemoryError e) {
                }
                // The counter is decremented outside the try block, so a failure during removal or
                // in the callback still releases it.
                synchronized(ScreenSlideLayout.class) {
                    activeAnimations.decrementAndGet();
                }
            }
        });
		curScreen.animator.addUpdateListener(
				new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						try {
		            		RelativeLayout.LayoutParams curParams = (LayoutParams) curScreen.getLayoutParams();
		            		curParams.setMargins(-(Integer) animation.getAnimatedValue(), 0, (Integer) animation.getAnimatedValue(), 0);
		            		curScreen.setLayoutParams(curParams);
		            		curScreen.requestLayout();

                            if ( glScreen ) {
                                final RootActivity currentActivity = WeatherApp.getActivity();
                                if ( currentActivity != null ) {
                                    RelativeLayout glParent = (RelativeLayout) currentActivity.findViewById(ResourceIds.getViewId(currentActivity, "gl_view_parent"));
                                    RelativeLayout.LayoutParams glParams = (LayoutParams) glParent.getLayoutParams();
                                    glParams.setMargins(-(Integer) animation.getAnimatedValue(), -(int)NetworkUtils.dpToPx(currentActivity, 64f), (Integer) animation.getAnimatedValue(), 0);
                                    glParent.setLayoutParams(glParams);
                                    glParent.requestLayout();
                                }
                            }
		            		
						} catch (Exception ignore) {
						} catch (OutOfMemoryError e) {
						}
					}
				}
			);
		
		curScreen.animator.setDuration(400);
		curScreen.animator.setStartDelay(0L);
	}
	
	/**
	 * Entry point for removing a screen. Like slideIn, it raises the counter first and lowers it
	 * again only if the helper throws.
	 */
	public static void slideOut(final ScreenRequest request, final int newScreenId, final Runnable onFinished,
			final ScreenSlideLayout curScreen, final boolean glScreen, final boolean animate) {

		synchronized(ScreenSlideLayout.class) {
			activeAnimations.incrementAndGet();
		}
		
		try {
			if (animate)
				animateSlideOut(request, newScreenId, onFinished, curScreen, glScreen);
			else
				removeWithoutAnimation(request, newScreenId, onFinished, curScreen, glScreen);
			} catch (Exception ignore) {
			activeAnimations.decrementAndGet();
		} catch (OutOfMemoryError e) {
			activeAnimations.decrementAndGet();
		}

	}
	
	/**
	 * Fades a screen from alpha 0 to 1 over 400 ms. A non-null layout is used as given and is not
	 * added to any parent; otherwise newScreenId is inflated into parentLayoutId and added. The
	 * screen must be a ScreenSlideLayout for the onShow cast, and the counter drops either in the
	 * end listener or in one of the catch blocks.
	 */
	public static void fadeIn(final int newScreenId, final int parentLayoutId, final Runnable onFinished, final RelativeLayout layout) {
		synchronized(ScreenSlideLayout.class) {
			activeAnimations.incrementAndGet();
		}
		
		try {
			RelativeLayout newScreen = layout;
	        if ( newScreen == null ) {
	            RootActivity activity = WeatherApp.getActivity();
	            RelativeLayout parentLayout = (RelativeLayout) activity.findViewById(parentLayoutId);
    			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    			newScreen = (RelativeLayout) inflater.inflate(newScreenId, parentLayout, false);
    			parentLayout.addView(newScreen);
    		}
    		newScreen.setAlpha(0f);

    		((ScreenSlideLayout)newScreen).onShow();
        try {
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
           
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    try {
                        if ( onFinished != null )
                            onFinished.run();
                    } catch (Exception ignore) {
                    } catch (OutOfMemoryError e) {
                    }

                    synchronized(ScreenSlideLayout.class) {
                        activeAnimations.decrementAndGet();
                    }
                }
            });
            // An effectively final copy, so the update listener can capture whichever screen was
            // chosen above.
            final RelativeLayout fadingScreen = newScreen;
            animator.addUpdateListener(
                    new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            try {
                                fadingScreen.setAlpha((Float) animation.getAnimatedValue());
                                fadingScreen.requestLayout();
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
                activeAnimations.decrementAndGet();
            } catch (OutOfMemoryError e) {
                activeAnimations.decrementAndGet();
            }
		} catch (Exception ignore) {
			activeAnimations.decrementAndGet();
		} catch (OutOfMemoryError e) {
			activeAnimations.decrementAndGet();
		}

	}
	
	
	/**
	 * Fades curScreen from opaque to transparent over 400 ms and detaches it from its parent only
	 * when removeView is true. It then runs onFinished and lowers the counter.
	 */
	public static void fadeOut(final Runnable onFinished, final ScreenSlideLayout curScreen, final boolean removeView) {
		
		synchronized(ScreenSlideLayout.class) {
			activeAnimations.incrementAndGet();
		}
		
		try {
            // Alpha is forced to 1 so the fade always starts fully opaque, whatever alpha the
            // screen had before.
            curScreen.setAlpha(1.0f);
    
            ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
            
            animator.addListener(new AnimatorListenerAdapter() {
    
                @Override
                public void onAnimationEnd(Animator animation) {
                    try {
                        if ( removeView && curScreen != null )
                            ((ViewManager)curScreen.getParent()).removeView(curScreen);
                        if ( onFinished != null )
                            onFinished.run();
                    } catch (Exception ignore) {
                    } catch (OutOfMemoryError e) {
                    }

                    synchronized(ScreenSlideLayout.class) {
                        activeAnimations.decrementAndGet();
                    }
                }
            });
            
            animator.addUpdateListener(
                    new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            try {
                                curScreen.setAlpha((Float) animation.getAnimatedValue());
                                curScreen.requestLayout();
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
			activeAnimations.decrementAndGet();
		} catch (OutOfMemoryError e) {
			activeAnimations.decrementAndGet();
		}
	}
}
