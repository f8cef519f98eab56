/*
 * Inflates a layout that holds a text summary of ad and dice-roll counters, and rewrites that text
 * from the numbers passed to updateAdLogging.
 */
package fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.twogo.gomatch.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AdLogView extends RelativeLayout {

  public TextView requestsSummaryView;

  /**
   * Takes four integers, two floats rounded to whole percents, and a time string, in that order.
   * Each %n starts a new line.
   */
  public static final String DICE_ROLL_SUMMARY =
      "%d dice rolls (%d successful)%n%d ad requests (%d filled)%nAd unit fill rate: %.0f%%%nPerceived fill rate: %.0f%%%nLast ad seen %s";

  public AdLogView(Context context) {
    super(context, null);
    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.ad_log_view, this);

    requestsSummaryView = (TextView) findViewById(R.id.ads_summary);
  }

  public void updateAdLogging(int adRequests, int successfulDiceRolls, int failedDiceRolls, int successfulAds, int failedAds,
                              long timeOfLastAdRequest, int previousVisibility) {
    final int totalDiceRolls = successfulDiceRolls + failedDiceRolls;
    // Both rates are percentages in float arithmetic. For example, 3 ads over 4 successful rolls
    // gives 75, shown as "75%". A zero denominator yields NaN or Infinity instead of throwing.
    final float adUnitFillRate = 100f * successfulAds / successfulDiceRolls;
    final float perceivedFillRate = 100f * successfulAds / totalDiceRolls;
    final String timeOfLastAdRequestString;
    // A time of 0 is shown as "?". Any other value is read as epoch milliseconds and formatted as
    // local HH:mm:ss in the default locale.
    if (timeOfLastAdRequest != 0) {
      Date date = new Date(timeOfLastAdRequest);
      DateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
      timeOfLastAdRequestString = formatter.format(date);
    } else {
      timeOfLastAdRequestString = "?";
    }
    requestsSummaryView.setText(String.format(DICE_ROLL_SUMMARY,
        totalDiceRolls, successfulDiceRolls, successfulDiceRolls, successfulAds,
        adUnitFillRate, perceivedFillRate,
        timeOfLastAdRequestString));
  }
}
