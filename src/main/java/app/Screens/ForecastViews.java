/*
 * Turns the current city's daily and hourly forecasts into one bitmap per slot for two scrolling
 * strips of image views, and wires touch handling onto those slots. The constructor first resets
 * the screen through showDetail, which detaches listeners and frees old bitmaps. It then starts a
 * worker thread that runs preparePoints, which calls buildPoints on the shared hourlyGraph and
 * dailyGraph to parse string fields into ForecastPoints with canvas coordinates. The thread then
 * calls drawGraph for the hourly graph and then the daily graph, with up to three attempts each,
 * and finally updateViews, which reveals each strip on the UI thread. Curves look continuous
 * across slots because every frame also draws its neighbours, shifted by one frame width. Slot
 * views are found by resource name: a container imageView48_N or imageView15_N holding the
 * children image and selector.
 */
package app.Screens;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.AppConstants;
import app.ResourceIds;
import app.RootActivity;
import app.WeatherApp;
import app.cities.CityFormatter.ConditionFormatter;
import app.cities.CityStore;
import app.cities.Settings;
import app.cities.UnitFormatter.TemperatureFormatter;
import app.cities.WeatherData;
import app.device.NetworkUtils;
import app.device.TimeUtil;
import ada.Addons.FontLoader;
import ada.debug.DebugLog;
import app.Screens.Items.carousel.CityCarousel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the two graph builders, the shared graph instances, and the static helpers that find, wire
 * and free the slot views in the forecast screen's two layouts.
 */
public class ForecastViews {

	/**
	 * Builds data for the daily forecast.
	 */
	static class DailyGraph {

		/**
		 * Number of daily entries from the last buildPoints, shared by every DailyGraph. It is -1
		 * before the first build or when the daily list is null, and buildPoints lowers it by one
		 * when it skips the first entry.
		 */
		static int dayCount = -1;
		/**
		 * Frame size and margins are set by buildPoints from the scale and read by drawGraph, so
		 * buildPoints must run first; Bitmap.createBitmap rejects the initial zero size.
		 */
		int width = 0;
		int height = 0;
		/**
		 * Ratio of the screen height to 1776 pixels; every pixel measure in the graph is
		 * multiplied by it.
		 */
		float scale = 0;
		/**
		 * Canvas y of the dashed freezing line, or -1 when the freezing point lies outside the
		 * plotted range and drawGraph skips the line.
		 */
		float freezingLineY = -1;
		/**
		 * Space kept above the highest plotted value for its label; the fill gradients also reach
		 * full strength at this y.
		 */
		int labelPadding = 0;
		/**
		 * Space below the lowest plotted value, where the precipitation text, the weather icon and
		 * the day label are drawn.
		 */
		int bottomMargin = 0;

		/**
		 * One ForecastPoint per day slot, in display order. Because it is a CopyOnWriteArrayList,
		 * an iteration works on a snapshot even while another thread adds to the list or clears
		 * it.
		 */
		CopyOnWriteArrayList<ForecastPoint> points = new CopyOnWriteArrayList<ForecastPoint>();

		/**
		 * Returns 15 while dayCount is -1, which covers the time before the first buildPoints and
		 * the case of a null daily list; otherwise it returns the entry count stored by
		 * buildPoints.
		 */
		public static int getVisibleDays(Context context) {
			try {
				if (dayCount == -1)
					return 15;
				else
					return dayCount;
			} catch (Exception e) {
				return 15;
			}
		}

		/**
		 * Fixed number of daily slots that drawGraph renders and that the listener and recycle
		 * loops walk; drawGraph skips slots that have no point.
		 */
		public static int itemCount() {
			return 16;
		}

		public void addPoint(ForecastPoint point) {
			points.add(point);
		}

		public void clearPoints() {
			points.clear();
		}

		/**
		 * Prepares data for drawing - extracts the forecast data and stores
		 * it in ForecastPoint instances. Those are later drawn on the canvas.
		 */
		public void buildPoints(WeatherData currentProfile, Context context,
				float scaleHeight) {

			// Set to 1 when the first daily entry is skipped, so that the loop below starts at
			// index 1.
			int offsetDays = 0;
			scale = scaleHeight;
			// At scale 1 this gives a 135 by 603 frame with labelPadding 90 and bottomMargin 260,
			// leaving 253 pixels of plotting height.
			width = (int) (135 * scale);
			height = (int) (603 * scale);
			// minTemp starts at 10000 so that the first value compared replaces it.
			int maxTemp = 0, minTemp = 10000;
			labelPadding = (int) (90 * scale);
			bottomMargin = (int) (260 * scale);

			try {

				ArrayList<HashMap<String, String>> weatherData = currentProfile
						.getDaily();

				// Reset before the list is read, so a null daily list leaves getVisibleDays at its
				// default of 15.
				dayCount = -1;
				
				if (weatherData != null) {
					dayCount = weatherData.size();
				} else
					return; // no points to draw anyway

				// Read before the skip below lowers dayCount, so the loop bound is the full size
				// of the list.
				int dayCountLocal = getVisibleDays(context);

				// Scratch paint: formatDayLabel sets its colour, which is then copied into the
				// point's labelColor.
				Paint paint = new Paint();

				// *********************************************************************
				// * Offset the days by one
				// *********************************************************************
				if (!Settings.isYesterdayDisabled(context)) {
					// The first entry is skipped only when getFirstIndex returns 1 or more. The
					// loop then starts at 1 and dayCount drops by one, so daily slot 0 shows entry
					// 1.
					int trueOffset = ConditionFormatter.getFirstIndex(context,
							currentProfile) - 1;

					if (trueOffset >= 0) {
						offsetDays = 1;
						dayCount--;
					}
				}
				// *********************************************************************
				// * Add Days
				// *********************************************************************
				for (int i = offsetDays; i < dayCountLocal; i++) {
					ForecastPoint point = new ForecastPoint();
					// Every field is a string. Float.parseFloat throws on a missing or malformed
					// value, which ends the whole build in the catch below with the list cleared.
					HashMap<String, String> weatherFields = weatherData.get(i);

					float hiTemp = Float.parseFloat(weatherFields
							.get("high_temp"));
					float loTemp = Float.parseFloat(weatherFields
							.get("low_temp"));
					float comfortTemp = Float.parseFloat(weatherFields
							.get("comfort"));

					String iso8601 = weatherFields.get("iso8601");
					point.isoTime = new String(iso8601);

					String adjustedDayText = "";
					boolean doAbbreviate = false;
					String dateFormat = "EEE";

					// Entries after index 5 are labelled with a date in "d MMM" form instead of a
					// weekday name in "EEE" form. They then pass through abbreviateWeekday, after
					// any doubled period is collapsed to one.
					if (i > 5) {
						dateFormat = "d MMM";
						doAbbreviate = true;
					} else {
						dateFormat = "EEE";
					}

					adjustedDayText = ConditionFormatter.formatDayLabel(
							context, currentProfile, i, paint, dateFormat);

					if (doAbbreviate)
						adjustedDayText = NetworkUtils
								.abbreviateWeekday(adjustedDayText.replace("..",
										"."));

					point.dayLabel = new String(adjustedDayText);
					point.labelColor = paint.getColor();

					// Temperatures are stored as rounded ints, and the colour level is taken from
					// the rounded value, not the raw reading.
					point.hiTemp = TemperatureFormatter.roundTemperature(
							hiTemp, context);
					point.hiTempColor = TemperatureFormatter
							.temperatureColorLevelOf(point.hiTemp, context);

					point.loTemp = TemperatureFormatter.roundTemperature(loTemp,
							context);
					point.loTempColor = TemperatureFormatter
							.temperatureColorLevelOf(point.loTemp, context);

					point.comfort = TemperatureFormatter.roundTemperature(
							comfortTemp, context);
					// Offset of the entry from index 0 in milliseconds; index 3 gives 3 ×
					// 86,400,000 = 259,200,000.
					point.timeMillis = 86400000 * i + 0L;

					// Whole-number percent chance; parseRoundedValue gives 0 for a missing or
					// unparsable value.
					point.precipChance = ForecastDrawing
							.parseRoundedValue(weatherFields.get("precip_prob"));

					// A type is looked up only when there is a chance. With a chance of 0,
					// precipType stays 0 and drawPrecipitation draws nothing.
					if (point.precipChance != 0) {
						point.precipType = NetworkUtils
								.getPrecipitationCode(weatherFields);

						// When the fields give no type, the mean of the high and the low chooses a
						// default: below 32 gives -1 and otherwise 1, and getPrecipIconCode
						// receives that default. For example, a high of 36 and a low of 24 average
						// 30, which gives -1.
						if (point.precipType == 0) {
							if (((hiTemp + loTemp) / 2) < 32)
								point.precipType = -1;
							else
								point.precipType = 1;

							point.precipType = NetworkUtils.getPrecipIconCode(
									weatherFields, point.precipType);

						}
					}

					// The icon's drawable resource id, or 0 when it can't be resolved.
					point.iconId = ForecastDrawing.resolveIconId(
							weatherFields.get("icon_name"), context);

					// Points go into the shared ForecastViews.dailyGraph, the same instance that
					// preparePoints builds and the constructor's thread draws.
					ForecastViews.dailyGraph.addPoint(point);

				} // end of for - days

				// for - analyse
				for (ForecastPoint point : points) {
					if (minTemp > point.hiTemp) {
						minTemp = point.hiTemp;
					}

					if (maxTemp < point.hiTemp) {
						maxTemp = point.hiTemp;
					}

					if (minTemp > point.loTemp) {
						minTemp = point.loTemp;
					}

					if (maxTemp < point.loTemp) {
						maxTemp = point.loTemp;
					}
					if (minTemp > point.comfort) {
						minTemp = point.comfort;
					}
					if (maxTemp < point.comfort) {
						maxTemp = point.comfort;
					}
				}

				// Every point gets the same x, the centre of its own frame, because each day is
				// drawn into a separate bitmap.
				float x = width / 2.0f;
				// Values map linearly, so minTemp lands on y = height - bottomMargin and maxTemp
				// lands on labelPadding. At scale 1 with a minimum of 50 and a maximum of 73,
				// yScale is 253 / 23 = 11, and a high of 73 maps to 343 - 23 × 11 = 90.
				float graphHeight = height - labelPadding - bottomMargin;
				float y = height - bottomMargin;

				float tempRange = maxTemp - minTemp;
				// When every value is equal the range is zero. Using 1 avoids a division by zero,
				// and every point then sits on the baseline y because its distance from minTemp is
				// 0.
				if (tempRange == 0) {
					tempRange = 1;
					graphHeight = graphHeight / 2;
				}
				float yScale = graphHeight / tempRange;
				int count = points.size();
				for (int c = 0; c < count; c++) {
					ForecastPoint point = points.get(c);

					point.x = x;

					point.hiTempY = y - ((point.hiTemp - minTemp) * yScale);

					point.loTempY = y - ((point.loTemp - minTemp) * yScale);

					point.comfortY = y - ((point.comfort - minTemp) * yScale);
				}

				//
				// Adjust for freezing ... that's where the line will be
				int freezingPoint = TemperatureFormatter.roundTemperature(32.0f,
						context);
				// The freezing point, passed through the same rounding as the plotted
				// temperatures, gets a line only when it lies between minTemp and maxTemp
				// inclusive; otherwise -1 tells drawGraph to skip the line.
				if (freezingPoint < minTemp || freezingPoint > maxTemp)
					freezingLineY = -1;
				else
					freezingLineY = y - ((freezingPoint - minTemp) * yScale);

			} catch (Exception e) {
				// Any parse or lookup failure leaves no points at all, so drawGraph skips every
				// slot instead of drawing a partial graph.
				ForecastViews.dailyGraph.clearPoints();
			}

		} // end - buildPoints
		// ********************************************************************************************************
		// * drawGraph - draw daily graph
		// ********************************************************************************************************
		public void drawGraph() {

			// Renders one bitmap per daily slot on the calling thread and hands each bitmap to its
			// ImageView through post(). It reads the frame size, scale and points set by
			// buildPoints.
			ScreenForecast scrForecast = ScreenForecast.get();

			RootActivity activity = WeatherApp.getActivity();
			int actualItemCount = itemCount();
			// Used as the neighbour limit for the path builders: a point at index count - 1 or
			// beyond is treated as the last one, so its curves run flat to the right edge of its
			// frame.
			int actualDayCount = getVisibleDays(activity);

			// Bitmap.createBitmap(blankFrame) gives each slot its own bitmap of the same size.
			// Each slot's ImageView keeps that bitmap until recycleBitmaps frees it.
			Bitmap blankFrame = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			for (int c = 0; c < actualItemCount; c++) {

				final Bitmap frame = Bitmap.createBitmap(blankFrame);
				Canvas canvas = new Canvas(frame);

				//
				// Clear the image first...
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

				Paint paint = new Paint();

				ForecastPoint currentPoint = null;
				// Slots beyond the number of points are left untouched, because the
				// IndexOutOfBoundsException from get skips to the next slot.
				try {
					currentPoint = points.get(c);
				} catch (Exception e) {
					continue;
				}

				int dotRadius = Math.round(14.0f * scale);
				int dotRadiusSmall = Math.round(8.0f * scale);
				// The daily background gradient runs down the full frame height.
				float gradOffset = height - 0.0f * scale;
				// Bottom edge of the filled areas, 180 × scale above the frame bottom; the fill
				// gradients start transparent here.
				float curveBase = height - 180.0f * scale;

				// ********************************************************************************
				// * Draw background
				// ********************************************************************************
				ForecastDrawing.drawGradientBackground(gradOffset, 2 * scale,
						width, canvas);

				// ********************************************************************************
				// * Draw a freezing Line
				// ********************************************************************************
				if (freezingLineY != -1) {
					ForecastDrawing.PaintStyles.setDashedStroke(paint, width,
							scale);
					Path freezingPath = new Path();
					freezingPath.moveTo(0, freezingLineY);
					freezingPath.lineTo(width, freezingLineY);

					canvas.drawPath(freezingPath, paint);
					// Clearing the dash effect keeps the dashes off the layers drawn next with
					// this paint.
					paint.setPathEffect(null);
				}

				// ********************************************************************************
				// * Comfort layer...
				// ********************************************************************************
				paint.setPathEffect(new CornerPathEffect(80));
				// The fill style is set after the 80-pixel CornerPathEffect, so the comfort
				// polygon's joins at neighbouring points are rounded.
				ForecastDrawing.PaintStyles.setFillStyle(paint);

				Path comfortArea = ForecastDrawing.CurvePaths.buildComfortCurve(c,
						actualDayCount, curveBase, width, points);

				ForecastDrawing.GradientPaints.setPaleGradient(paint,
						curveBase, labelPadding);

				// Drawn depending on the comfort setting
				if (Settings.isComfortDisabled(activity))
					canvas.drawPath(comfortArea, paint);

				// The shader is removed so the following stroke uses a plain colour; the light
				// shadow that follows applies to the comfort stroke.
				paint.setShader(null);

				ForecastDrawing.setLightShadow(paint, scale);

				// ********************************************************************************
				// * Comfort layer stroke ...
				// ********************************************************************************
				ForecastDrawing.PaintStyles.clearStyle(paint);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(10 * scale);

				Path comfortLine = ForecastDrawing.LinePaths.buildComfortLine(c,
						actualDayCount, width, points, scale);
				paint.setColor(ForecastViews.translucentWhite);
				// Drawn depending on the comfort setting
				if (Settings.isComfortDisabled(activity))
					canvas.drawPath(comfortLine, paint);


				// clear it - a new PathEffect is used for every layer
				paint.setPathEffect(null);

				// ********************************************************************************
				// * Hi Mask...
				// ********************************************************************************

				paint.setStyle(Paint.Style.FILL);
				paint.setAntiAlias(true);
				paint.clearShadowLayer();

				// The high fill is drawn before the low fill, so where the two areas overlap the
				// blue low area paints over the red.
				Path highArea = ForecastDrawing.CurvePaths.buildHighCurve(c,
						actualDayCount, curveBase, width, points);

				ForecastDrawing.GradientPaints.setWarmGradient(paint,
						curveBase, labelPadding);

				canvas.drawPath(highArea, paint);

				paint.setShader(null);

				// ********************************************************************************
				// * Lo Mask...
				// ********************************************************************************

				Path lowArea = ForecastDrawing.CurvePaths.buildLowCurve(c,
						actualDayCount, curveBase, width, points);

				ForecastDrawing.GradientPaints.setCoolGradient(paint,
						curveBase, labelPadding);

				canvas.drawPath(lowArea, paint);

				paint.setShader(null);
				// The dark shadow applies to the first pair of dots and the lines, giving them a
				// drop shadow 4 × scale lower.
				ForecastDrawing.setDarkShadow(paint, scale);

				// ********************************************************************************
				// * Hi dot ...
				// ********************************************************************************
				paint.setStyle(Paint.Style.FILL);

				paint.setColor(AppConstants.colorRed);
				canvas.drawCircle(currentPoint.x, currentPoint.hiTempY,
						dotRadius, paint);

				// ********************************************************************************
				// * Lo dot ...
				// ********************************************************************************
				paint.setColor(AppConstants.colorBlue);
				canvas.drawCircle(currentPoint.x, currentPoint.loTempY,
						dotRadius, paint);

				// ********************************************************************************
				// * Hi layer...
				// ********************************************************************************
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(10 * scale);

				Path highLine = ForecastDrawing.LinePaths.buildHighLine(c,
						actualDayCount, width, points);

				paint.setColor(AppConstants.colorRed);
				canvas.drawPath(highLine, paint);

				// ********************************************************************************
				// * Lo layer...
				// ********************************************************************************
				Path lowLine = ForecastDrawing.LinePaths.buildLowLine(c,
						actualDayCount, width, points);
				paint.setColor(AppConstants.colorBlue);
				canvas.drawPath(lowLine, paint);

				// After the lines, the dots are drawn again with no shadow, so they sit on top of
				// the strokes that crossed them.
				paint.setStyle(Paint.Style.FILL);
				paint.clearShadowLayer();

				// ********************************************************************************
				// * Hi dots ...
				// ********************************************************************************
				paint.setColor(AppConstants.colorRed);
				canvas.drawCircle(currentPoint.x, currentPoint.hiTempY,
						dotRadius, paint);

				paint.setColor(AppConstants.colorBlue);
				canvas.drawCircle(currentPoint.x, currentPoint.loTempY,
						dotRadius, paint);

				// ********************************************************************************
				// * dot inner ...
				// ********************************************************************************
				paint.setColor(AppConstants.colorWhite);
				// White inner circles with radius 8 × scale inside the 14 × scale dots leave a
				// coloured ring.
				canvas.drawCircle(currentPoint.x, currentPoint.hiTempY,
						dotRadiusSmall, paint);
				canvas.drawCircle(currentPoint.x, currentPoint.loTempY,
						dotRadiusSmall, paint);

				// ********************************************************************************
				// * Hi Temperature ...
				// ********************************************************************************
				ForecastDrawing.drawTemperature(canvas, scale, paint,
						currentPoint.hiTemp, currentPoint.hiTempColor,
						currentPoint.x, currentPoint.hiTempY - 67 * scale, activity);

				// ********************************************************************************
				// * Lo Temperature ...
				// ********************************************************************************
				ForecastDrawing.drawTemperature(canvas, scale, paint,
						currentPoint.loTemp, currentPoint.loTempColor,
						currentPoint.x, currentPoint.loTempY + 30 * scale, activity);

				// ********************************************************************************
				// * Precipitation ...
				// ********************************************************************************
				float yOffsetPrecip = height - 147 * scale;

				paint.clearShadowLayer();
				ForecastDrawing.drawPrecipitation(canvas, scale, paint,
						currentPoint.precipChance, currentPoint.precipType,
						currentPoint.x, yOffsetPrecip, height, activity);

				// ********************************************************************************
				// * Icon name (weather as an icon) ...
				// ********************************************************************************

				float iconHalfWidth = 138.0f * scale / 2;
				float iconHeight = 78.0f * scale;

				// The icon box is 138 × scale wide and 78 × scale high, centred on the point, with
				// its bottom edge 54 × scale above the frame bottom.
				float iconTop = height - 54 * scale - iconHeight;

				Drawable icon = NetworkUtils.loadDrawable(currentPoint.iconId,
						activity);
				float pointX = currentPoint.x;
				// When loadDrawable returns null, the frame is finished without an icon.
				if (icon != null) {
					icon.setBounds((int) (pointX - iconHalfWidth), (int) iconTop,
							(int) (iconHalfWidth + pointX), (int) (iconHeight + iconTop));
					icon.draw(canvas);
				}

				// ********************************************************************************
				// * Date (main) ...
				// ********************************************************************************
				Typeface mediumFont = FontLoader.getMediumFont(activity);

				paint.setTypeface(mediumFont);
				paint.setTextSize(30 * scale);
				paint.setColor(Color.parseColor("#99ffffff"));
				paint.setTextAlign(Paint.Align.CENTER);
				paint.clearShadowLayer();

				// Baseline of the day label, 17 × scale above the frame bottom.
				float labelY = height - 17 * scale;

				// ********************************************************************************
				// * Day ...
				// ********************************************************************************
				paint.setColor(currentPoint.labelColor);
				// labelColor, taken from formatDayLabel, replaces the grey set just above.
				canvas.drawText(currentPoint.dayLabel, currentPoint.x, labelY,
						paint);

				// ********************************************************************************
				// * Put everything onto the image view
				// ********************************************************************************
				RelativeLayout layout = (RelativeLayout) scrForecast.forecast15Layout
						.findViewById(activity
								.getResources()
								.getIdentifier(
										"imageView15_" + c,
										"id",
										activity.getPackageName()));

				// The slot's views are found by resource name: first the container imageView15_c,
				// then its children image and selector.
				final ImageView image = (ImageView) layout.findViewById(activity
						.getResources().getIdentifier("image", "id",
								activity.getPackageName()));
				final LinearLayout selector = (LinearLayout) layout
						.findViewById(activity.getResources()
								.getIdentifier("selector", "id",
										activity.getPackageName()));

				// The bitmap is set through post(), so the view change runs on the UI thread;
				// setting null first drops the reference to the previous bitmap.
				image.post(new Runnable() {

					@Override
					public void run() {
						image.setImageBitmap(null);
						image.setImageBitmap(frame);

						selector.setVisibility(View.GONE);

					}
				});
			}// next point

		}
		// end - drawGraph

		public void updateViews(final RootActivity activity,
				final boolean resultOk) {

			// Runs on the UI thread after a draw attempt. It always hides the progress indicator,
			// and on success it attaches the listeners, animates out the imageView15_A view and
			// shows the strip.
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					ScreenForecast.adjustLayoutWeights();

					// Listeners are attached only on success; after a failure the slots keep no
					// listeners, as showDetail left them.
					if (resultOk) {
						ForecastViews.setItemListeners(
								ForecastPressHandler.onTouchListener, false);
					}
					ScreenForecast scrForecast = ScreenForecast.get();
					if (scrForecast != null) {

						if (resultOk) {

							ScreenForecast
									.hideWithAnimation((RelativeLayout) scrForecast.forecast15Layout
											.findViewById(ResourceIds
													.getViewId(
															WeatherApp
																	.getActivity(),
															"imageView15_A")));
						}
						// The scroll view is made visible only on success; after a failure it
						// stays invisible, as showDetail left it.
						scrForecast.progress15.setVisibility(View.GONE);
						if (resultOk)
							scrForecast.scroll15.setVisibility(View.VISIBLE);
					}
				}
			});
		}

		// end-update
	}

	// DailyGraph

	/*****************************************************************************************************
	 * Builds data for the hourly forecast.
	 ******************************************************************************************************/
	static class HourlyGraph {

		/**
		 * Number of hourly slots needed to cover 48 hours at the refresh interval; an interval of
		 * 3 gives 16.
		 */
		public static int itemsPerRow(Context context) {

			return 48 / Settings.getRefreshInterval(context);
		}

		/**
		 * Upper bound of hourly slots walked by the listener and recycle loops; buildPoints never
		 * adds more, since it reads only entries below index 48.
		 */
		public static int itemCount() {
			return 48;
		}

		static boolean isReady = false;

		/**
		 * x positions of the end of today, the end of tomorrow and the 48-hour span, measured from
		 * the left edge of slot 0. drawGraph computes them at slot 0 and shifts them into each
		 * later slot.
		 */
		static float todayEndX = 0.0f;
		static float tomorrowEndX = 0.0f;
		static float hoursEndX = 0.0f;

		CopyOnWriteArrayList<ForecastPoint> points = new CopyOnWriteArrayList<ForecastPoint>();

		int width = 0;
		int height = 0;
		float scale = 0;
		float freezingLineY = -1;
		int labelPadding = 0;
		int bottomMargin = 0;

		/**
		 * Prepares data for drawing - extracts the forecast data and stores
		 * it in ForecastPoint instances. Those are later drawn on the canvas.
		 */
		public void buildPoints(WeatherData currentProfile, Context context,
				float scaleHeight) {

			scale = scaleHeight;

			// At scale 1 this gives a 135 by 515 frame with labelPadding 75 and bottomMargin 260,
			// leaving 180 pixels of plotting height.
			width = (int) (135 * scale);
			height = (int) (515 * scale);
			int maxTemp = 0, minTemp = 10000;
			labelPadding = (int) (75 * scale);
			bottomMargin = (int) (260 * scale);

			try {

				ArrayList<HashMap<String, String>> weatherData = currentProfile
						.getHourly();

				if (weatherData != null) {

					int refreshInterval = Settings
							.getRefreshInterval(context);
					// Takes every refreshInterval-th hourly entry below 48; an interval of 2 reads
					// indexes 0, 2, …, 46 and gives 24 points. The loop stops early at the end of
					// the list or at a null entry.
					for (int i = 0; i < 48; i = i + refreshInterval) {

						ForecastPoint point = new ForecastPoint();

						if (i >= weatherData.size())
							break;

						HashMap<String, String> item = weatherData.get(i);

						if (item == null)
							break;

						String iso8601 = item.get("iso8601");
						point.isoTime = new String(iso8601);

						if (i == 0) {
							// The first entry's offset is stored as the profile's start time,
							// before any later field can fail.
							currentProfile.setStartTime(TimeUtil.getOffset(iso8601));
						}

						float temp = Float.parseFloat(item.get("temperature"));
						point.temp = TemperatureFormatter.roundTemperature(temp,
								context);
						point.tempColor = TemperatureFormatter.temperatureColorLevelOf(point.temp,
								context);

						point.comfort = TemperatureFormatter.roundTemperature(
								Float.parseFloat(item.get("comfort")), context);

						point.precipChance = ForecastDrawing
								.parseRoundedValue(item.get("precip_prob"));

						if (point.precipChance != 0) {
							point.precipType = NetworkUtils
									.getPrecipitationCode(item);

							// With no type in the fields, the hourly temperature chooses the
							// default: below 32 gives -1 and otherwise 1, which then goes to
							// getPrecipIconCode.
							if (point.precipType == 0) {
								if (temp < 32)
									point.precipType = -1;
								else
									point.precipType = 1;

								point.precipType = NetworkUtils.getPrecipIconCode(
										item, point.precipType);

							}
						}

						point.iconId = ForecastDrawing.resolveIconId(
								item.get("icon_name"), context);

						points.add(point);
					}
				}
			} catch (Exception e) {
				// A failure drops every point gathered so far; the scaling below still runs but
				// has no points to place.
				points.clear();
			}

			// The range spans the temperature and comfort values together, so both curves share
			// one scale.
			for (ForecastPoint point : points) {
				if (minTemp > point.temp) {
					minTemp = point.temp;
				}

				if (maxTemp < point.temp) {
					maxTemp = point.temp;
				}

				if (minTemp > point.comfort) {
					minTemp = point.comfort;
				}

				if (maxTemp < point.comfort) {
					maxTemp = point.comfort;
				}
			}

			float x = width / 2.0f;
			float graphHeight = height - labelPadding - bottomMargin;
			float y = height - bottomMargin;
			float tempRange = maxTemp - minTemp;
			if (tempRange == 0) {
				tempRange = 1;
				graphHeight = graphHeight / 2;
			}
			// At scale 1 the baseline y is 255. With a minimum of 40 and a maximum of 58, yScale
			// is 180 / 18 = 10, and 58 maps to 255 - 180 = 75, which is labelPadding.
			float yScale = graphHeight / tempRange;
			int count = points.size();

			for (int c = 0; c < count; c++) {
				ForecastPoint point = points.get(c);

				point.x = x;

				point.tempY = y - ((point.temp - minTemp) * yScale);
				point.comfortY = y - ((point.comfort - minTemp) * yScale);
			}

			//
			// Adjust for freezing ... that's where the line will be
			int freezingPoint = TemperatureFormatter.roundTemperature(32.0f,
					context);
			if (freezingPoint >= minTemp && freezingPoint <= maxTemp)
				freezingLineY = y - ((freezingPoint - minTemp) * yScale);
			else
				freezingLineY = -1;
		} // end - buildPoints

		public void clearPoints() {
			points.clear();
		}

		// ********************************************************************************************************
		// * drawGraph - draw Hourly graph
		// ********************************************************************************************************
		public void drawGraph() {

			// Renders one bitmap per built hourly point, draws day bands and date captions across
			// the strip, and posts each frame to its ImageView.
			ScreenForecast scrForecast = ScreenForecast.get();

			RootActivity activity = WeatherApp.getActivity();

			Typeface mediumFont = FontLoader
					.getMediumFont(activity);

			Typeface lightFont = FontLoader
					.getLightFont(activity);

			// The first point's offset is passed to every date caption below. points.get(0) throws
			// when the list is empty, and the constructor's retry loop catches that.
			String dateStart = TimeUtil
					.getOffset(points.get(0).isoTime);

			int dotRadius = Math.round(14.0f * scale);
			int dotRadiusSubtle = Math.round(8.0f * scale);

			// The background gradient stops 40 × scale above the bottom, above the strip of day
			// bands.
			float gradOffset = height - 40.0f * scale;
			float stripWidth = 2.0f * scale;
			float curveBase = height - 180.0f * scale;

			int refreshInterval = Settings
					.getRefreshInterval(activity);

			// Hourly draws exactly one frame per built point, unlike daily's fixed 16 slots.
			int actualItemCount = points.size();

			int visibleItems = itemsPerRow(activity);

			// The neighbour limit is the smaller of the per-row count and the number of points, so
			// the last built point ends the curves.
			if (visibleItems > actualItemCount)
				visibleItems = actualItemCount;

			Bitmap blankFrame = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);

			for (int c = 0; c < actualItemCount; c++) {
				final Bitmap frame = Bitmap.createBitmap(blankFrame);
				Canvas canvas = new Canvas(frame);

				//
				// Clear the image first...
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

				Paint paint = new Paint();

				ForecastPoint currentPoint = points.get(c);

				// ********************************************************************************
				// * Draw background
				// ********************************************************************************
				ForecastDrawing.drawGradientBackground(gradOffset, stripWidth,
						width, canvas);

				// ********************************************************************************
				// * Draw a freezing Line
				// ********************************************************************************
				if (freezingLineY != -1) {
					ForecastDrawing.PaintStyles.setDashedStroke(paint, width,
							scale);
					Path freezingPath = new Path();
					freezingPath.moveTo(0, freezingLineY);
					freezingPath.lineTo(width, freezingLineY);

					canvas.drawPath(freezingPath, paint);
					paint.setPathEffect(null);
				}

				// ********************************************************************************
				// * Comfort layer...
				// ********************************************************************************
				paint.setPathEffect(new CornerPathEffect(80));
				ForecastDrawing.PaintStyles.setFillStyle(paint);

				Path comfortArea = ForecastDrawing.CurvePaths
						.buildComfortCurve(c, visibleItems, curveBase,
								width, points);

				ForecastDrawing.GradientPaints.setPaleGradient(paint,
						curveBase, labelPadding);

				// Drawn depending on the comfort setting
				if (Settings.isComfortDisabled(activity))
					canvas.drawPath(comfortArea, paint);

				paint.setShader(null);

				ForecastDrawing.setLightShadow(paint, scale);

				// ********************************************************************************
				// * Comfort layer stroke ...
				// ********************************************************************************
				ForecastDrawing.PaintStyles.clearStyle(paint);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(10 * scale);

				Path comfortLine = ForecastDrawing.LinePaths
						.buildComfortLine(c, visibleItems, width, points, scale);
				paint.setColor(ForecastViews.translucentWhite);
				// Drawn depending on the comfort setting
				if (Settings.isComfortDisabled(activity))
					canvas.drawPath(comfortLine, paint);

				// clear it - a new one is used for every layer
				paint.setPathEffect(null);

				// ********************************************************************************
				// * Light Temp fill ...
				// ********************************************************************************

				paint.setStyle(Paint.Style.FILL);
				paint.setAntiAlias(true);
				paint.clearShadowLayer();

				// The hourly graph has one temperature fill with the warm gradient, on top of the
				// optional comfort layer.
				Path tempArea = ForecastDrawing.CurvePaths.buildTempCurve(c,
						visibleItems, curveBase, width, points);

				ForecastDrawing.GradientPaints.setWarmGradient(paint,
						curveBase, labelPadding);

				canvas.drawPath(tempArea, paint);

				paint.setShader(null);

				ForecastDrawing.setDarkShadow(paint, scale);

				// ********************************************************************************
				// * dot main ...
				// ********************************************************************************
				paint.setStyle(Paint.Style.FILL);

				// This first dot uses the paint's current colour with the dark shadow. After the
				// red stroke it is drawn again, in red and without a shadow, covering the line.
				canvas.drawCircle(currentPoint.x, currentPoint.tempY,
						dotRadius, paint);

				// ********************************************************************************
				// * Temp layer stroke ...
				// ********************************************************************************
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(10 * scale);

				Path tempLine = ForecastDrawing.LinePaths.buildTempLine(c,
						visibleItems, width, points);
				paint.setColor(AppConstants.colorRed);
				canvas.drawPath(tempLine, paint);

				// ********************************************************************************
				// * dot main (strong)...
				// ********************************************************************************
				paint.setStyle(Paint.Style.FILL);
				paint.clearShadowLayer();
				canvas.drawCircle(currentPoint.x, currentPoint.tempY,
						dotRadius, paint);

				// ********************************************************************************
				// * Temperature ...
				// ********************************************************************************
				ForecastDrawing.drawTemperature(canvas, scale, paint,
						currentPoint.temp, currentPoint.tempColor,
						currentPoint.x, currentPoint.tempY - 67 * scale, activity);

				// ********************************************************************************
				// * dot inner ...
				// ********************************************************************************
				paint.setColor(AppConstants.colorWhite);
				paint.clearShadowLayer();
				canvas.drawCircle(currentPoint.x, currentPoint.tempY,
						dotRadiusSubtle, paint);

				// ********************************************************************************
				// * Precipitation ...
				// ********************************************************************************
				float yOffsetPrecip = height - 188 * scale;

				ForecastDrawing.drawPrecipitation(canvas, scale, paint,
						currentPoint.precipChance, currentPoint.precipType,
						currentPoint.x, yOffsetPrecip, height,
						activity);

				// ********************************************************************************
				// * Icon name (weather as an icon)
				// ********************************************************************************

				float iconHalfWidth = 138.0f * scale / 2;
				float iconHeight = 78.0f * scale;

				// The icon's bottom edge sits 96 × scale above the frame bottom, higher than in
				// the daily graph, leaving room for the hour label and the date line.
				float iconTop = height - 96 * scale - iconHeight;

				Drawable icon = NetworkUtils.loadDrawable(currentPoint.iconId,
						activity);
				float pointX = currentPoint.x;
				if (icon != null) {
					icon.setBounds((int) (pointX - iconHalfWidth), (int) iconTop,
							(int) (iconHalfWidth + pointX), (int) (iconHeight + iconTop));
					icon.draw(canvas);
				}

				// ********************************************************************************
				// * Time ...
				// ********************************************************************************
				paint.setTypeface(mediumFont);
				paint.setTextSize(30 * scale);
				paint.setColor(Color.parseColor("#99ffffff"));
				paint.setTextAlign(Paint.Align.CENTER);
				paint.clearShadowLayer();

				// Baseline of the hour label, 57 × scale above the frame bottom.
				float labelY = height - 57 * scale;

				String timeTxt = ForecastDrawing.HourFormatter.formatHour(
						currentPoint.isoTime, activity);
				canvas.drawText(timeTxt, currentPoint.x, labelY, paint);

				// The date captions that follow use the light font, a more translucent white and
				// left alignment.
				paint.setTypeface(lightFont);
				paint.setTextSize(30 * scale);
				paint.setColor(Color.parseColor("#7fffffff"));
				paint.setTextAlign(Paint.Align.LEFT);
				paint.clearShadowLayer();

				// ********************************************************************************
				// * Day boundaries (end of today, end of tomorrow, two days)
				// ********************************************************************************
				if (c == 0) {
					// Each frame spans refreshInterval hours, so one hour is width /
					// refreshInterval pixels, and the first point sits at the centre of slot 0.
					// With width 135, interval 3 and start hour 21: hourWidth is 45, todayEndX is
					// 3 × 45 + 67.5 = 202.5 (inside slot 1), tomorrowEndX is 202.5 + 1080 =
					// 1282.5, and hoursEndX is 2160.
					float hourWidth = (float) width / refreshInterval;

					int startHour = Integer.parseInt(TimeUtil
							.getHour(points.get(0).isoTime, activity));

					todayEndX = (24 - startHour) * hourWidth + width / 2.0f;

					tomorrowEndX = todayEndX + 24 * hourWidth;

					hoursEndX = 48 * hourWidth;
				}

				// The bands fill the bottom 39 × scale of the frame, behind the date captions.
				float bandTop = height - 39 * scale;

				// background color - limits
				int lightBand = Color.parseColor("#08ffffff");
				int darkBand = Color.parseColor("#08000000");

				Paint bandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				bandPaint.setStyle(Paint.Style.FILL);

				// Band edges are in strip coordinates from slot 0's left edge. Subtracting width ×
				// c converts them to this slot's local x, and the canvas clips whatever falls
				// outside the frame.
				float frameOffset = width * c;

				Path bandPath = new Path();
				bandPath.reset();

				// Light for today, dark for tomorrow and light again for the day after, so day
				// changes show as alternating shades running across slots.
				bandPaint.setColor(lightBand);

				bandPath.moveTo(0 - frameOffset, height);
				bandPath.lineTo(0 - frameOffset, bandTop);
				bandPath.lineTo(todayEndX - frameOffset,
						bandTop);
				bandPath.lineTo(todayEndX - frameOffset, height);
				canvas.drawPath(bandPath, bandPaint);

				bandPath.reset();
				bandPaint.setColor(darkBand);
				bandPath.moveTo(todayEndX - frameOffset, height);
				bandPath.lineTo(todayEndX - frameOffset,
						bandTop);
				bandPath.lineTo(tomorrowEndX - frameOffset,
						bandTop);
				bandPath.lineTo(tomorrowEndX - frameOffset, height);
				canvas.drawPath(bandPath, bandPaint);

				bandPath.reset();
				bandPaint.setColor(lightBand);
				bandPath.moveTo(tomorrowEndX - frameOffset,
						height);
				bandPath.lineTo(tomorrowEndX - frameOffset,
						bandTop);

				// The third band runs 24 frame widths past tomorrowEndX, beyond the end of the
				// strip.
				bandPath.lineTo(tomorrowEndX - frameOffset
						+ 24.0f * width, bandTop);
				bandPath.lineTo(tomorrowEndX - frameOffset
						+ 24.0f * width, height);
				canvas.drawPath(bandPath, bandPaint);

				// ********************************************************************************
				// * Date ...
				// ********************************************************************************

				float y = height - 9 * scale;

				// Captions start 30 × scale from the strip's left edge and are shifted into this
				// slot by width × c, like the bands.
				float x = scale * 30;

				// formatDate receives the first point's time, dateStart and an offset of 0, one
				// day or two days. Doubled periods are collapsed and the text is title-cased.
				String dateText = NetworkUtils.toTitleCase(TimeUtil
						.formatDate("EEEE d MMM.", points.get(0).isoTime, dateStart,
								0L, paint)
								.replace("..",
										"."));

				float dateX = x - width * c;

				Rect bounds = new Rect();

				paint.getTextBounds(dateText, 0, dateText.length(),
						bounds);

				DebugLog.trace("EEE bounds.width():" + bounds.width());
				DebugLog.trace("EEE todayEndX:" + todayEndX);

				DebugLog.trace("EEE dateX:" + dateX);

				// Today's caption is drawn only when it is narrower than the space before midnight
				// minus 30 × scale; with start hour 21 in the example, todayEndX 202.5 leaves
				// 172.5 pixels.
				if (bounds.width() < todayEndX - 30 * scale)
					canvas.drawText(dateText, dateX, y, paint);

				// Tomorrow's caption always starts exactly at todayEndX, inside the dark band.
				canvas.drawText(NetworkUtils.toTitleCase(TimeUtil
						.formatDate("EEEE d MMM.", points.get(0).isoTime, dateStart,
								DateUtils.DAY_IN_MILLIS, paint)
								.replace("..",
										".")), x - width * c + todayEndX, y, paint);

				String thirdDateText = NetworkUtils.toTitleCase(TimeUtil
						.formatDate("EEEE d MMM.", points.get(0).isoTime, dateStart,
								2 * DateUtils.DAY_IN_MILLIS, paint)
								.replace("..",
										"."));

				paint.getTextBounds(thirdDateText, 0, thirdDateText.length(), bounds);

				float thirdDateX = x - width * c + tomorrowEndX;

				// The third caption is drawn only when the strip after tomorrowEndX is wider than
				// the caption's inset plus its text width.
				if (hoursEndX - tomorrowEndX > x + bounds.width())
					canvas.drawText(thirdDateText, thirdDateX, y, paint);

				// ---

				try {

					// A slot whose views cannot be found is skipped silently; the bitmap drawn for
					// it is not attached.
					RelativeLayout layout = (RelativeLayout) scrForecast.forecast48Layout
							.findViewById(activity
									.getResources()
									.getIdentifier(
											"imageView48_" + c,
											"id",
											activity.getPackageName()));

					final ImageView image = (ImageView) layout.findViewById(activity
							.getResources().getIdentifier("image", "id",
									activity.getPackageName()));
					final LinearLayout selector = (LinearLayout) layout
							.findViewById(activity.getResources()
									.getIdentifier("selector", "id",
											activity.getPackageName()));

					if (image != null)
						image.post(new Runnable() {

							@Override
							public void run() {
								image.setImageBitmap(null);
								image.setImageBitmap(frame);

								selector.setVisibility(View.GONE);

								// The selector's bottom margin of 39 × scale lifts it above the
								// band strip.
								RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) selector
										.getLayoutParams();
								param.setMargins(0, 0, 0, (int) (39 * scale));
								selector.setLayoutParams(param);
							}
						});
				} catch (Exception e) {

				}
			}// next point
		}

		// end -drawGraph

		public void updateViews(final RootActivity activity,
				final boolean resultOk) {
			// Same as the daily updateViews but for the 48-hour layout, attaching listeners with
			// isHourGraph true. Exceptions and OutOfMemoryError from scheduling are ignored.
			try {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						ScreenForecast.adjustLayoutWeights();

						if (resultOk) {
							ForecastViews.setItemListeners(
									ForecastPressHandler.onTouchListener, true);
						}
						ScreenForecast scrForecast = ScreenForecast.get();
						
						if (scrForecast != null) {

							if (resultOk) {
								ScreenForecast.hideWithAnimation((RelativeLayout) scrForecast.forecast48Layout
										.findViewById(ResourceIds.getViewId(WeatherApp.getActivity(), "imageView48_A")));
							}

							scrForecast.progress48.setVisibility(View.GONE);
							if (resultOk)
								scrForecast.scroll48.setVisibility(View.VISIBLE);
						}
					}
				});
			} catch (Exception e) {
			}  catch(OutOfMemoryError er){
			}
		}
		// end - update

	}

	// HourlyGraph

	/**
	 * An instance of a forecast, stored internally
	 */
	static class ForecastPoint {

		// daily
		int hiTemp = 0;
		/**
		 * Colours that drawTemperature passes to Paint.setColor.
		 */
		int hiTempColor = 0;		
		int loTemp = 0;
		int loTempColor = 0;		

		// hourly
		int temp = 0;
		int tempColor = 0;
		
		/**
		 * Horizontal centre of the item's own frame, width / 2. The y fields below are canvas y
		 * values in that frame, set by buildPoints, where a smaller y means a warmer value.
		 */
		float x = 0;
		float tempY = 0;
		float hiTempY = 0;
		float loTempY = 0;
		float comfortY = 0;

		/**
		 * Rounded comfort temperature, plotted as the pale layer in both graphs.
		 */
		int comfort = 0;

		/**
		 * Whole-number percent chance; 0 means drawPrecipitation draws nothing.
		 */
		int precipChance = 0;
		/**
		 * Precipitation code. drawPrecipitation picks an icon only for -1 and 1; any other value
		 * gets text only.
		 */
		int precipType = 0;
		/**
		 * Drawable resource id, or 0 when resolveIconId failed.
		 */
		int iconId = 0;

		/**
		 * Daily only: index × 86,400,000.
		 */
		long timeMillis = 0;
		String isoTime = null;

		/**
		 * Daily only: label text and colour produced by formatDayLabel.
		 */
		String dayLabel = null;
		int labelColor = 0;
	}

	/**
	 * White at alpha 0x3f, used for the freezing line and the comfort stroke.
	 */
	public static final int translucentWhite = Color.parseColor("#3fffffff");

	/**
	 * The most recently constructed ForecastViews, set after showDetail has reset the screen.
	 */
	static volatile ForecastViews instance = null;
	/**
	 * Single shared graph instances: preparePoints fills them and the constructor's worker thread
	 * draws them.
	 */
	static volatile DailyGraph dailyGraph = new DailyGraph();
	static volatile HourlyGraph hourlyGraph = new HourlyGraph();
	

	/**
	 * Attaches or, when onTouchListener is null, removes the touch, click and long-click listeners
	 * on every slot image of one strip, hiding each selector on the way. A non-null listener also
	 * makes the images visible again after recycleBitmaps hid them.
	 */
	public static void setItemListeners( View.OnTouchListener onTouchListener, boolean isHourGraph) {

		
		ScreenForecast scrForecast = ScreenForecast.get();
		if (scrForecast == null)
			return;
		
		try {
			RootActivity activity = WeatherApp.getActivity();
			
			if(activity==null)
				return;
		
			Resources resources = activity.getResources();
			String packageName = activity.getPackageName();

			if (isHourGraph) {

				for (int c = 0; c < HourlyGraph.itemCount(); c++) {
					RelativeLayout layout = null;
					ImageView image;

					// A missing container or child leaves image null, and the slot is skipped.
					try {
						layout = (RelativeLayout) scrForecast.forecast48Layout
								.findViewById(resources.getIdentifier("imageView48_"
										+ c, "id", packageName));

						image = (ImageView) layout.findViewById(activity.getResources()
								.getIdentifier("image", "id", activity.getPackageName()));

						LinearLayout selector = (LinearLayout) layout
								.findViewById(activity.getResources().getIdentifier(
										"selector", "id", activity.getPackageName()));

						selector.setVisibility(View.GONE);
					} catch (Exception e) {
						image = null;
					}

					if (image != null) {
						// Click and long-click always come from ForecastPressHandler; only the
						// touch listener comes from the caller.
						if (onTouchListener == null) {
							image.setOnTouchListener(null);
							image.setOnClickListener(null);
							image.setOnLongClickListener(null);
						} else {
							image.setOnTouchListener(onTouchListener);
							image.setOnClickListener(ForecastPressHandler.onClickListener);
							image.setOnLongClickListener(ForecastPressHandler.onLongClickListener);
						}

						if (onTouchListener != null)
							image.setVisibility(View.VISIBLE);
					}
				}
			} else {

				// Daily strip: the same handling over the 16 daily slots.
				for (int c = 0; c < DailyGraph.itemCount(); c++) {
					RelativeLayout layout;

					ImageView image = null;

					try {
						layout = (RelativeLayout) scrForecast.forecast15Layout
								.findViewById(resources.getIdentifier("imageView15_"
										+ c, "id", packageName));

						image = (ImageView) layout.findViewById(activity.getResources()
								.getIdentifier("image", "id", activity.getPackageName()));

						LinearLayout selector = (LinearLayout) layout
								.findViewById(activity.getResources().getIdentifier(
										"selector", "id", activity.getPackageName()));

						selector.setVisibility(View.GONE);
					} catch (Exception e) {
						image = null;
					}

					if (image != null) {
						if (onTouchListener == null) {
							image.setOnTouchListener(null);
							image.setOnClickListener(null);
							image.setOnLongClickListener(null);
						} else {
							image.setOnTouchListener(onTouchListener);
							image.setOnClickListener(ForecastPressHandler.onClickListener);
							image.setOnLongClickListener(ForecastPressHandler.onLongClickListener);
						}
						if (onTouchListener != null)
							image.setVisibility(View.VISIBLE);
					}
				}
			}
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
		}
	}

	/**
	 * Hides the selector in every slot of both strips: 48 hourly slot names without a per-slot
	 * guard, then 17 daily slot names, each guarded.
	 */
	public static void hideSelectors() {

		ScreenForecast scrForecast = ScreenForecast.get();
		if (scrForecast == null)
			return;
		
		RootActivity activity = WeatherApp.getActivity();
			
		if(activity==null)
			return;
		
		Resources resources = activity.getResources();
		String packageName = activity.getPackageName();

		for (int c = 0; c < 48; c++) {
			RelativeLayout layout = (RelativeLayout) scrForecast.forecast48Layout
					.findViewById(resources.getIdentifier("imageView48_" + c,
							"id", packageName));

			LinearLayout selector = (LinearLayout) layout.findViewById(activity
					.getResources().getIdentifier("selector", "id",
							activity.getPackageName()));
			selector.setVisibility(View.GONE);
		}

		for (int c = 0; c < 17; c++) {
			try {
				RelativeLayout layout = (RelativeLayout) scrForecast.forecast15Layout
						.findViewById(resources.getIdentifier("imageView15_"
								+ c, "id", packageName));

				LinearLayout selector = (LinearLayout) layout.findViewById(activity
						.getResources().getIdentifier("selector", "id",
								activity.getPackageName()));
				selector.setVisibility(View.GONE);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns the index of the slot whose container resource id equals v's id, or 0 when no slot
	 * matches or the screen or activity is missing, the same value as slot 0.
	 */
	public static int indexOfView(View v, boolean isHourGraph) {
		int item = 0;

		ScreenForecast scrForecast = ScreenForecast.get();
		if (scrForecast == null)
			return item;
		
		RootActivity activity = WeatherApp.getActivity();
			
		if(activity==null)
			return item;
		
		Resources resources = activity.getResources();
		String packageName = activity.getPackageName();

		if (isHourGraph) {

			for (int c = 0; c < 48; c++) {
				RelativeLayout layout = null;
				int id = resources.getIdentifier("imageView48_" + c, "id",
						packageName);

				layout = (RelativeLayout) scrForecast.forecast48Layout.findViewById(resources.getIdentifier("imageView48_" + c, "id", packageName));

				LinearLayout selector = (LinearLayout) layout.findViewById(activity.getResources().getIdentifier("selector", "id", activity.getPackageName()));

				if (v.getId() == id) {
					item = c;
				}
			}
		} else {
			for (int c = 0; c < 17; c++) {
				RelativeLayout layout = null;
				try {
					int id = resources.getIdentifier("imageView15_" + c, "id",	packageName);

					layout = (RelativeLayout) scrForecast.forecast15Layout.findViewById(resources.getIdentifier("imageView15_" + c, "id", packageName));

					LinearLayout selector = (LinearLayout) layout.findViewById(activity.getResources().getIdentifier("selector", "id", activity.getPackageName()));

					if (v.getId() == id) {
						item = c;
					}
				} catch (Exception e) {
					continue;
				}
			}
		}
		return item;
	}

	/**
	 * Puts both strips into the loading state, with the progress indicator shown, the scroll view
	 * reset and hidden, and the detail image cleared. It then detaches listeners and frees the
	 * slot bitmaps, hourly strip first.
	 */
	public static void showDetail() {

		ScreenForecast scrForecast = ScreenForecast.get();
		if (scrForecast == null)
			return;

		// Stays true until the constructor's worker thread finishes or fails.
		CityCarousel.updating = true;

		scrForecast.progress48.setVisibility(View.VISIBLE);
		scrForecast.scroll48.scrollTo(0, 0);
		scrForecast.scroll48.setVisibility(View.INVISIBLE);
		ScreenForecastImage48Detail.clearImage(); // clear image
		// Listeners are removed before recycling, so a touch can't reach a slot whose bitmap is
		// being freed. A press they can no longer release is cleared.
		setItemListeners(null, true);
		ForecastPressHandler.resetSelection();

		// Called on the UI thread this frees the bitmaps at once; called from another thread it is
		// posted to the UI thread instead.
		recycleBitmaps(true);

		CityCarousel.initialized = true;

		scrForecast.progress15.setVisibility(View.VISIBLE);
		scrForecast.scroll15.scrollTo(0, 0);
		scrForecast.scroll15.setVisibility(View.INVISIBLE);
		ScreenForecastImage15Detail.clearImage(); // clear image
		setItemListeners(null, false);
		recycleBitmaps(false);
	}

	/**
	 * Does nothing when no forecast screen exists; otherwise it resets the screen and builds and
	 * draws both graphs on a new thread.
	 */
	public ForecastViews(Context context) {
		if (ScreenForecast.get() == null)
			return;

		showDetail();
		instance = this;

		// Build and draw both graphs off the UI thread; each graph gets up to three attempts
		new Thread(new Runnable() {

			@Override
			public void run() {
				// preparePoints catches Exception itself, so this handler runs on
				// OutOfMemoryError. It frees both strips, hides both progress indicators without
				// showing the strips, and resets the carousel flags.
				try {
					preparePoints();
				} catch (Exception | OutOfMemoryError e) {
					recycleBitmaps(true);
					recycleBitmaps(false);
					dailyGraph.updateViews(WeatherApp.getActivity(), false);
					hourlyGraph.updateViews(WeatherApp.getActivity(), false);
					CityCarousel.updating = false;
					CityCarousel.initialized = false;
					return;
				}

				// Each failed attempt frees the hourly bitmaps before trying again. failures stays
				// below 3 only when an attempt succeeded, which decides whether the strip is
				// revealed.
				boolean pending = true;
				int failures = 0;
				do {
					try {
						hourlyGraph.drawGraph();
						pending = false;
					} catch (Exception | OutOfMemoryError e) {
						recycleBitmaps(true);
						if (++failures >= 3)
							break;
					}
				} while (pending);

				if (failures < 3)
					hourlyGraph.updateViews(WeatherApp.getActivity(), true);
				else
					hourlyGraph.updateViews(WeatherApp.getActivity(), false);

				// The daily graph is drawn after the hourly one, so the hourly strip is revealed
				// first.
				pending = true;
				failures = 0;
				do {
					try {
						dailyGraph.drawGraph();
						pending = false;
					} catch (Exception | OutOfMemoryError e) {
						recycleBitmaps(false);
						if (++failures >= 3)
							break;
					}
				} while (pending);

				if (failures < 3)
					dailyGraph.updateViews(WeatherApp.getActivity(), true);
				else
					dailyGraph.updateViews(WeatherApp.getActivity(), false);

				// Both carousel flags are cleared after both graphs, whether or not the draws
				// succeeded.
				CityCarousel.updating = false;
				CityCarousel.initialized = false;
			}
		}).start();
	}

	/**
	 * Clears both point lists, then rebuilds them from the current city at a scale taken from the
	 * display height. With no activity or city it returns with both lists empty, and exceptions
	 * are swallowed.
	 */
	static void preparePoints() {
		try {
			dailyGraph.clearPoints();
			hourlyGraph.clearPoints();

			RootActivity activity = WeatherApp.getActivity();
			if (activity == null)
				return;

			WeatherData currentProfile = CityStore.getCurrentCity(activity);
			if (currentProfile == null)
				return;

			Display display = ((WindowManager) activity
					.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);

			// sizes are given for a screen 1776 pixels high
			float scaleHeight = metrics.heightPixels / 1776.0f;

			// A 1920-pixel-high display gives a scale of about 1.081, making a frame about 146
			// pixels wide. The hourly build runs first and sets the profile's start time.
			hourlyGraph.buildPoints(currentProfile, activity, scaleHeight);
			dailyGraph.buildPoints(currentProfile, activity, scaleHeight);
		} catch (Exception e) {
		}
	}

	/**
	 * Frees each slot bitmap of one strip, empties and hides its image, and hides its selector.
	 */
	static void recycleBitmaps(final boolean isHourly) {

		// From a background thread the call is reposted to the main looper and returns at once, so
		// the freeing happens later on the UI thread.
		if (!Looper.getMainLooper().equals(Looper.myLooper())) {

			new Handler(Looper.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {
					recycleBitmaps(isHourly);
				}
			});
			return;
		}

		ScreenForecast scrForecast = ScreenForecast.get();
		if (scrForecast == null)
			return;
		
		RootActivity activity = WeatherApp.getActivity();
			
		if(activity==null)
			return;
		
		try {

			if (isHourly) {

				for (int c = 0; c < HourlyGraph.itemCount(); c++) {
					RelativeLayout layout = null;
					ImageView image;

					try {
						layout = (RelativeLayout) scrForecast.forecast48Layout
								.findViewById(activity
										.getResources()
										.getIdentifier(
												"imageView48_" + c,
												"id",
												activity.getPackageName()));

						image = (ImageView) layout.findViewById(activity
								.getResources().getIdentifier("image", "id",
										activity.getPackageName()));

						LinearLayout selector = (LinearLayout) layout
								.findViewById(activity
										.getResources()
										.getIdentifier("selector",
												"id", activity.getPackageName()));

						selector.setVisibility(View.GONE);
					} catch (Exception e) {
						image = null;
					}

					if (image != null) {
						// Only slots holding a bitmap are freed. The image is then emptied and
						// hidden so it no longer draws the recycled bitmap.
						BitmapDrawable bmpDrawable = (BitmapDrawable) image
								.getDrawable();

						if (bmpDrawable != null) {
							Bitmap bitmap = bmpDrawable.getBitmap();
							if (bitmap != null) {
								bitmap.recycle();
								image.setImageBitmap(null);

								image.setVisibility(View.GONE);
							}
						}
					}
				}
			} else {

				for (int c = 0; c < DailyGraph.itemCount(); c++) {
					RelativeLayout layout;

					ImageView image = null;

					try {
						layout = (RelativeLayout) scrForecast.forecast15Layout
								.findViewById(activity
										.getResources()
										.getIdentifier(
												"imageView15_" + c,
												"id",
												activity.getPackageName()));

						image = (ImageView) layout.findViewById(activity
								.getResources().getIdentifier("image", "id",
										activity.getPackageName()));

						LinearLayout selector = (LinearLayout) layout
								.findViewById(activity
										.getResources()
										.getIdentifier("selector",
												"id", activity.getPackageName()));

						selector.setVisibility(View.GONE);
					} catch (Exception e) {
						image = null;
					}

					if (image != null) {
						BitmapDrawable bmpDrawable = (BitmapDrawable) image
								.getDrawable();

						if (bmpDrawable != null) {
							Bitmap bitmap = bmpDrawable.getBitmap();
							if (bitmap != null) {
								bitmap.recycle();
								image.setImageBitmap(null);
								image.setVisibility(View.GONE);
							}
						}
					}// last
				}
			}
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
		}

	}

	/**
	 * Drawing helpers used by the hourly and daily graphs
	 */
	static class ForecastDrawing {

		/** Draws the gradient background and the thin strips on both sides */
		static void drawGradientBackground(float gradOffset, float stripWidth,
				float width, Canvas canvas) {

			Paint paint_bg = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint_bg.setStyle(Paint.Style.FILL);
			paint_bg.setAntiAlias(true);

			// innerWidth is the frame width minus one strip.
			float innerWidth = width - stripWidth;

			Path pathW = new Path();

			// Background...
			pathW.moveTo(0, 0);
			pathW.lineTo(0, gradOffset);
			pathW.lineTo(width, gradOffset);
			pathW.lineTo(width, 0);

			// The whole frame gets a vertical gradient from transparent at the top to black at
			// alpha 0x19 at gradOffset; CLAMP keeps the end colour below that.
			paint_bg.setShader(new LinearGradient(0, 0, 0, gradOffset,
					0x00000000, 0x19000000, Shader.TileMode.CLAMP));
			canvas.drawPath(pathW, paint_bg);

			// ... Draw left
			pathW.reset();
			// A strip stripWidth pixels wide at the left edge gets a white gradient of the same
			// shape, marking the boundary between slots.
			pathW.moveTo(0, 0);
			pathW.lineTo(0, gradOffset);
			pathW.lineTo(stripWidth, gradOffset);
			pathW.lineTo(stripWidth, 0);

			pathW.lineTo(0, 0);

			// ... Draw Right

			pathW.moveTo(innerWidth + stripWidth, 0);
			pathW.lineTo(innerWidth + stripWidth, gradOffset);

			pathW.lineTo(stripWidth + innerWidth + stripWidth, gradOffset);
			pathW.lineTo(stripWidth + innerWidth + stripWidth, 0);

			pathW.lineTo(stripWidth + innerWidth, 0);

			paint_bg.setShader(new LinearGradient(0, 0, 0, gradOffset,
					0x00FFFFFF, 0x19FFFFFF, Shader.TileMode.CLAMP));

			canvas.drawPath(pathW, paint_bg);
		}

		/** Color setup and style classes to hide detail from drawing code */
		static class PaintStyles {

			/** Sets up the freezing line -- a translucent, dashed white line */
			static void setDashedStroke(Paint paint, float width, float scale) {
				// Twenty dash cycles fit exactly in one frame, each 70 percent dash and 30 percent
				// gap, so dashes line up across adjacent bitmaps. Width 135 gives cycles of 6.75,
				// with dashes of 4.725 and gaps of 2.025.
				float deltaX = width / 20;

				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(2 * scale);
				paint.setColor(ForecastViews.translucentWhite);

				float[] intervals = { deltaX * 0.7f, deltaX * 0.3f };
				PathEffect effect = new DashPathEffect(intervals, 0);
				paint.setPathEffect(effect);
			}

			static void setFillStyle(Paint paint) {
				paint.setStyle(Paint.Style.FILL);
				paint.setAntiAlias(true);
				paint.clearShadowLayer();
			}

			static void clearStyle(Paint paint) {
			}
		}

		/** Gradients for the curve-fillers */
		static class GradientPaints {

			/**
			 * Used to draw the "Feels Like" (comfort) temperature in the main
			 * graph
			 */
			static void setPaleGradient(Paint paint, float offset,
					float labelPadding) {
				// Each gradient runs from offset, the curve base, up to labelPadding: transparent
				// at the base and at full strength at labelPadding. This pale one ends at white
				// with alpha 0x1E.
				paint.setShader(new LinearGradient(0, offset, 0, labelPadding,
						0x00FFFFFF, 0x1EFFFFFF, Shader.TileMode.CLAMP));
			}

			/**
			 * Used to draw the low temperature in the main graph - a blue
			 * gradient
			 */
			static void setCoolGradient(Paint paint, float offset,
					float labelPadding) {
				paint.setShader(new LinearGradient(0, offset, 0, labelPadding,
						0x004990E2, 0x7F4990E2, Shader.TileMode.CLAMP));
			}

			/**
			 * Used to draw the high (or hourly) temperature in the main graph
			 * - a red gradient
			 */
			static void setWarmGradient(Paint paint, float offset,
					float labelPadding) {
				// The warm gradient ends fully opaque, while the cool one above stops at alpha
				// 0x7F.
				paint.setShader(new LinearGradient(0, offset, 0, labelPadding,
						0x00D0011B, 0xFFD0011B, Shader.TileMode.CLAMP));
			}
		}

		/** Filled areas below a curve, one segment per item */
		static class CurvePaths {

			/** Area below the high temperature curve */
			public static Path buildHighCurve(int index, int count, float baseY,
					float width, CopyOnWriteArrayList<ForecastPoint> points) {
				// Closed area under the high curve in frame-local coordinates. The previous point
				// is placed one frame width left and the next one frame width right. With width
				// 135 every point is at x 67.5, so the neighbours sit at -67.5 and 202.5. The edge
				// at x 0 then gets the mean of the two heights, the same value the previous frame
				// computes at its right edge, so the slices join.
				Path path = new Path();
				ForecastPoint point = points.get(index);
				ForecastPoint prev = null;
				if (index > 0)
					prev = points.get(index - 1);
				ForecastPoint next = null;
				if (index < count - 1)
					next = points.get(index + 1);

				path.reset();
				path.moveTo(point.x, baseY);
				// The first item has no left neighbour, so the curve runs flat from the left edge
				// at its own height.
				if (prev == null) {
					path.lineTo(0, baseY);
					path.lineTo(0, point.hiTempY);
				} else {
					path.lineTo(prev.x - width, baseY);
					path.lineTo(prev.x - width, prev.hiTempY);
				}
				path.lineTo(point.x, point.hiTempY);
				// An item at index count - 1 or beyond has no right neighbour, so the curve runs
				// flat to the right edge.
				if (next == null) {
					path.lineTo(width, point.hiTempY);
					path.lineTo(width, baseY);
				} else {
					path.lineTo(next.x + width, next.hiTempY);
					path.lineTo(next.x + width, baseY);
				}
				path.lineTo(point.x, baseY);
				return path;
			}

			/** Area below the low temperature curve */
			public static Path buildLowCurve(int index, int count, float baseY,
					float width, CopyOnWriteArrayList<ForecastPoint> points) {
				// Same construction as buildHighCurve, using loTempY.
				Path path = new Path();
				ForecastPoint point = points.get(index);
				ForecastPoint prev = null;
				if (index > 0)
					prev = points.get(index - 1);
				ForecastPoint next = null;
				if (index < count - 1)
					next = points.get(index + 1);

				path.reset();
				path.moveTo(point.x, baseY);
				if (prev == null) {
					path.lineTo(0, baseY);
					path.lineTo(0, point.loTempY);
				} else {
					path.lineTo(prev.x - width, baseY);
					path.lineTo(prev.x - width, prev.loTempY);
				}
				path.lineTo(point.x, point.loTempY);
				if (next == null) {
					path.lineTo(width, point.loTempY);
					path.lineTo(width, baseY);
				} else {
					path.lineTo(next.x + width, next.loTempY);
					path.lineTo(next.x + width, baseY);
				}
				path.lineTo(point.x, baseY);
				return path;
			}

			/** Area below the hourly temperature curve */
			public static Path buildTempCurve(int index, int count, float baseY,
					float width, CopyOnWriteArrayList<ForecastPoint> points) {
				// Same construction as buildHighCurve, using the hourly tempY.
				Path path = new Path();
				ForecastPoint point = points.get(index);
				ForecastPoint prev = null;
				if (index > 0)
					prev = points.get(index - 1);
				ForecastPoint next = null;
				if (index < count - 1)
					next = points.get(index + 1);

				path.reset();
				path.moveTo(point.x, baseY);
				if (prev == null) {
					path.lineTo(0, baseY);
					path.lineTo(0, point.tempY);
				} else {
					path.lineTo(prev.x - width, baseY);
					path.lineTo(prev.x - width, prev.tempY);
				}
				path.lineTo(point.x, point.tempY);
				if (next == null) {
					path.lineTo(width, point.tempY);
					path.lineTo(width, baseY);
				} else {
					path.lineTo(next.x + width, next.tempY);
					path.lineTo(next.x + width, baseY);
				}
				path.lineTo(point.x, baseY);
				return path;
			}

			/** Area below the comfort curve */
			public static Path buildComfortCurve(int index, int count, float baseY,
					float width, CopyOnWriteArrayList<ForecastPoint> points) {
				// Like the other curves, except that the flat ends reach a full frame beyond the
				// edges, to -width and 2 × width, and the next point is fetched inside a guard.
				ForecastPoint next = null;
				Path path = new Path();
				ForecastPoint point = points.get(index);
				ForecastPoint prev = null;
				if (index > 0)
					prev = points.get(index - 1);
				if (index < count - 1) {
					try {
						next = points.get(index + 1);
					} catch (Exception e) {
					}
				}

				path.reset();
				path.moveTo(point.x, baseY);
				if (prev == null) {
					// The left extension starts one frame width off-canvas rather than at x 0.
					path.lineTo(-width, baseY);
					path.lineTo(-width, point.comfortY);
				} else {
					path.lineTo(prev.x - width, baseY);
					path.lineTo(prev.x - width, prev.comfortY);
				}
				path.lineTo(point.x, point.comfortY);
				if (next == null) {
					// The top edge runs to twice the width before dropping back to the base at
					// width.
					path.lineTo(width + width, point.comfortY);
					path.lineTo(width, baseY);
				} else {
					path.lineTo(next.x + width, next.comfortY);
					path.lineTo(next.x + width, baseY);
				}
				path.lineTo(point.x, baseY);
				return path;
			}
		}

		/** Line strokes through the neighbouring items */
		static class LinePaths {

			/** Line through the high temperatures */
			public static Path buildHighLine(int index, int count, float width,
					CopyOnWriteArrayList<ForecastPoint> points) {
				// Open polyline from the previous point through this one to the next, with the
				// neighbours shifted by a frame width as in the curves; drawGraph strokes it.
				ForecastPoint next = null;
				Path path = new Path();
				ForecastPoint point = points.get(index);
				ForecastPoint prev = null;
				if (index > 0)
					prev = points.get(index - 1);
				if (index < count - 1) {
					try {
						next = points.get(index + 1);
					} catch (Exception e) {
					}
				}

				if (prev == null)
					path.moveTo(0, point.hiTempY);
				else
					path.moveTo(prev.x - width, prev.hiTempY);
				path.lineTo(point.x, point.hiTempY);
				if (next == null)
					path.lineTo(width, point.hiTempY);
				else
					path.lineTo(next.x + width, next.hiTempY);
				return path;
			}

			/** Line through the low temperatures */
			public static Path buildLowLine(int index, int count, float width,
					CopyOnWriteArrayList<ForecastPoint> points) {
				// Same construction as buildHighLine, using loTempY.
				Path path = new Path();
				ForecastPoint point = points.get(index);
				ForecastPoint prev = null;
				if (index > 0)
					prev = points.get(index - 1);
				ForecastPoint next = null;
				if (index < count - 1)
					next = points.get(index + 1);

				if (prev == null)
					path.moveTo(0, point.loTempY);
				else
					path.moveTo(prev.x - width, prev.loTempY);
				path.lineTo(point.x, point.loTempY);
				if (next == null)
					path.lineTo(width, point.loTempY);
				else
					path.lineTo(next.x + width, next.loTempY);
				return path;
			}

			/** Line through the hourly temperatures */
			public static Path buildTempLine(int index, int count, float width,
					CopyOnWriteArrayList<ForecastPoint> points) {
				// Same construction as buildHighLine, using tempY.
				Path path = new Path();
				ForecastPoint point = points.get(index);
				ForecastPoint prev = null;
				if (index > 0)
					prev = points.get(index - 1);
				ForecastPoint next = null;
				if (index < count - 1)
					next = points.get(index + 1);

				if (prev == null)
					path.moveTo(0, point.tempY);
				else
					path.moveTo(prev.x - width, prev.tempY);
				path.lineTo(point.x, point.tempY);
				if (next == null)
					path.lineTo(width, point.tempY);
				else
					path.lineTo(next.x + width, next.tempY);
				return path;
			}

			/** Line through the comfort temperatures, shifted by half the stroke width */
			public static Path buildComfortLine(int index, int count, float width,
					CopyOnWriteArrayList<ForecastPoint> points, float scale) {
				Path path = new Path();
				// Half of the 10 × scale stroke that drawGraph uses. Moving the line down by this
				// amount puts the stroke's upper edge, not its centre, along comfortY.
				float halfStroke = 10 * scale / 2;
				ForecastPoint point = points.get(index);
				ForecastPoint prev = null;
				if (index > 0)
					prev = points.get(index - 1);
				ForecastPoint next = null;
				if (index < count - 1)
					next = points.get(index + 1);

				if (prev == null)
					path.moveTo(0, point.comfortY + halfStroke);
				else
					path.moveTo(prev.x - width, prev.comfortY + halfStroke);
				path.lineTo(point.x, point.comfortY + halfStroke);
				if (next == null)
					path.lineTo(width + width, point.comfortY + halfStroke);
				else
					path.lineTo(next.x + width, next.comfortY + halfStroke);
				return path;
			}
		}

		/** Shadow painting class - saves some parameters */
		static void setLightShadow(Paint paint, float scale) {

			// Blur radius 8 × scale with a 4 × scale downward offset; only the alpha differs from
			// the dark shadow.
			paint.setShadowLayer(8 * scale, 0 * scale, 4 * scale,
					Color.parseColor("#1e000000"));
		}

		/** Shadow painting class - saves some parameters */
		static void setDarkShadow(Paint paint, float scale) {

			paint.setShadowLayer(8 * scale, 0 * scale, 4 * scale,
					Color.parseColor("#88000000"));
		}

		/**
		 * Draws the precipitation chance with its icon, if there is any.
		 */
		static void drawPrecipitation(Canvas canvas, float scale, Paint paint,
				int precipPercent, int precipType, float x, float yOffset,
				float width, Context context) {

			// Draws nothing when the percentage is 0 or less. Otherwise it lays out an icon box,
			// the number and a percent sign in a row centred on x, with the text baseline at
			// yOffset.
			float deltaSize = 30 * scale;

			if (precipPercent > 0) {

				Typeface regularFont = FontLoader
						.getRegularFont(context);

				paint.setStyle(Paint.Style.FILL);
				paint.setTypeface(regularFont);
				paint.setTextAlign(Paint.Align.LEFT);
				paint.setTextSize(36 * scale);
				paint.setColor(AppConstants.colorPaleBlue);
				// The kerning is added only to the measured width of the percent sign, so it
				// affects the centring but not where the sign is drawn.
				int precipKerning = (int) (4 * scale);
				int percentWidth = NetworkUtils
						.measureTextWidth("%", paint)
						+ precipKerning;
				String precipText = "" + precipPercent;
				int numberWidth = NetworkUtils
						.measureTextWidth(precipText, paint);

				int deltaX = (int) deltaSize;
				int deltaY = (int) deltaSize;

				// Example at scale 1 with x 67.5, a two-digit number 40 pixels wide and a percent
				// sign 20 pixels wide: the group is 30 + 40 + 24 = 94 wide, so drawing starts at
				// 67 - 47 = 20.
				int precipX = (int) x - (deltaX + numberWidth + percentWidth)
						/ 2;
				int precipY = (int) yOffset;

				Drawable precipIcon = null;
				float iconShift = 0.0f;
				// -1 selects the drawable named ___48s and lowers it by 4 × scale, and 1 selects
				// ___48r; any other code draws the text without an icon.
				if (precipType == -1) {
					int iconId = ResourceIds.getDrawableId(context,
							"___48s");
					precipIcon = NetworkUtils.loadDrawable(iconId,
							context);
					iconShift = 4 * scale;
				}

				if (precipType == 1) {
					int iconId = ResourceIds.getDrawableId(context,
							"___48r");
					precipIcon = NetworkUtils.loadDrawable(iconId,
							context);
				}

				if (precipIcon != null) {
					// The icon box is deltaX wide and deltaY high, with its bottom on the text
					// baseline.
					precipIcon.setBounds(precipX, (int) (iconShift + (precipY - deltaY)),
							precipX + deltaX, precipY);

					precipIcon.draw(canvas);
				}

				precipX += deltaX;
				canvas.drawText(precipText, precipX, precipY, paint);
				precipX += numberWidth;
				canvas.drawText("%", precipX, precipY, paint);
			}
		}

		/**
		 * Draws temperature, making sure that the "degree" symbol doesn't
		 * interfere with the number itself
		 */
		static void drawTemperature(Canvas canvas, float scale, Paint paint,
				int temp, int tempColor, float x, float yOffset, Context context) {

			Rect bounds = new Rect();

			// Only the magnitude is drawn as the number; the minus sign is placed separately so
			// the digits stay centred.
			String temperatureText = "" + Math.abs(temp);

			Typeface regularFont = FontLoader
					.getRegularFont(context);

			paint.setTypeface(regularFont);
			paint.clearShadowLayer();
			paint.setTextSize(54 * scale);

			paint.getTextBounds(
					temperatureText, 0,
					temperatureText.length(), bounds);

			// The shadow is set after measuring, so it affects only the drawn glyphs.
			setDarkShadow(paint, scale);

			// Colour and alpha are restored at the end; the typeface, text size and shadow set
			// here stay on the paint.
			int previousColor = paint.getColor();
			int previousAlpha = paint.getAlpha();

			paint.setColor(tempColor);

			// The digits are centred on x using their measured bounds, and subtracting bounds.top
			// puts the top of the text at yOffset. With a bounds left of 2 and a width of 50, the
			// number starts at 67.5 - 25 - 2 = 40.5.
			canvas.drawText(temperatureText, x - bounds.width() / 2
					- bounds.left, yOffset
					- bounds.top, paint);

			// The degree sign starts 1 × scale to the right of the digits' right edge.
			canvas.drawText("\u00b0",
					x + bounds.width() / 2
							+ (1 * scale), yOffset
							- bounds.top, paint);
			// For a negative temperature, the minus sign is drawn 20 × scale to the left of the
			// digits' left edge.
			if(temp<0)
				canvas.drawText("-", x - bounds.width() / 2
						- (20 * scale), yOffset
						- bounds.top, paint);

			paint.setColor(previousColor);
			paint.setAlpha(previousAlpha);
		}

		/**
		 * Helper function; resolves the icon resource id for an icon name.
		 * Handles all possible exceptions.
		 */
		public static int resolveIconId(String iconName, Context context) {

			// Returns 0 when getIconResId throws, so a bad icon name never stops the build.
			int iconId = 0;
			try {
				iconId = NetworkUtils.getIconResId(iconName, true, context);
			} catch (Exception e1) {
				iconId = 0;
			}

			return iconId;
		}

		/**
		 * Helper function, rounds to an integer the value given an input
		 * string. Handles all exceptions.
		 */
		public static int parseRoundedValue(String text) {

			// Rounds half up: "42.5" gives 43. Null or unparsable text gives 0, because
			// Float.parseFloat throws on both.
			int value = 0;
			try {
				value = Math.round(Float.parseFloat(text));
			} catch (Exception e1) {
				value = 0;
			}
			return value;
		}

		/**
		 * Given an iso8601 string extracts it and formats it as an hour in
		 * the time zone of that string
		 */
		static class HourFormatter {
			/**
			 * Formats the hour of an ISO 8601 time in the offset written in that string rather
			 * than in the device time zone, in the current language.
			 */
			static String formatHour(String iso8601, Context context) {

				int timeFormat = Settings.getTimeFormat(context);

				Locale locale = new Locale(NetworkUtils.currentLanguage());

				String offsetTxt = TimeUtil.getOffset(iso8601);
				Date date = TimeUtil.parseDate(iso8601);

				SimpleDateFormat formatter = new SimpleDateFormat("h a", locale);

				// Time format 0 selects 24-hour "HH:00", so 7 in the morning shows as "07:00". Any
				// other value keeps "h a", which shows as "7 AM" after upper-casing.
				if (timeFormat == 0) {
					formatter = new SimpleDateFormat("HH:00", locale);
				}

				// The time zone is built by appending the string's own offset to "GMT".
				formatter.setTimeZone(TimeZone.getTimeZone("GMT"
						+ offsetTxt));

				// Upper-casing affects the AM/PM marker of the 12-hour format; the 24-hour form
				// has no letters.
				return formatter.format(date).toUpperCase();
			}
		}

	}

}
