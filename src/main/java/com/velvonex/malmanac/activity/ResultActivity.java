/*
 * Fetches and shows one horoscope sign's readings for today, tomorrow, the week, the month and the
 * year. onCreate reads the sign id from the launching Intent, binds the views through initView,
 * formats the local date and hands both to initData. initData posts them as a form to
 * UrlMessage.astroUrl through OkhttpUtil. The callback parses the JSON reply and, for each period
 * object present, posts a Runnable to the main thread that writes labelled text into that period's
 * views, so initView must run before any reply is handled. The activity finishes itself whenever
 * it is paused or stopped, so each visit is a fresh launch and a fresh request.
 */
package com.velvonex.malmanac.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.velvonex.malmanac.R;
import com.velvonex.malmanac.urlmessage.UrlMessage;
import com.velvonex.malmanac.util.OkhttpUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultActivity extends AppCompatActivity {

    /**
     * Sign id taken from the "astroid" Intent extra, 0 when the extra is absent; onCreate passes
     * it to initData, which sends it as a decimal string.
     */
    private int astroid;
    /**
     * Back arrow; the click listener set in onCreate only calls finish.
     */
    private ImageView ivBack;
    private TextView tvTitles;
    /**
     * Receives result.astroname; the period views below are each written only by the runOnUiThread
     * block for their own response section.
     */
    private TextView tvAstroname;
    private TextView tvTodayDate;
    private TextView tvTodayPresummary;
    private TextView tvTodayStar;
    private TextView tvTodayColor;
    private TextView tvTodayNumber;
    private TextView tvTodaySummary;
    private TextView tvTodayMoney;
    private TextView tvTodayCareer;
    private TextView tvTodayLove;
    private TextView tvTodayHealth;
    private TextView tvTomorrowDate;
    private TextView tvTomorrowPresummary;
    private TextView tvTomorrowStar;
    private TextView tvTomorrowColor;
    private TextView tvTomorrowNumber;
    private TextView tvTomorrowSummary;
    private TextView tvTomorrowMoney;
    private TextView tvTomorrowCareer;
    private TextView tvTomorrowLove;
    private TextView tvTomorrowHealth;
    private TextView tvWeekDate;
    private TextView tvWeekMoney;
    private TextView tvWeekCareer;
    private TextView tvWeekLove;
    private TextView tvWeekHealth;
    private TextView tvWeekJob;
    private TextView tvMonthDate;
    private TextView tvMonthSummary;
    private TextView tvMonthMoney;
    private TextView tvMonthCareer;
    private TextView tvMonthLove;
    private TextView tvYearDate;
    private TextView tvYearSummary;
    private TextView tvYearMoney;
    private TextView tvYearCareer;
    private TextView tvYearLove;

    /**
     * Order matters here: setContentView must precede initView so findViewById can find the
     * layout's views, and initView must precede initData because the response handler writes into
     * those fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        Intent intent = getIntent();
        // getIntExtra falls back to 0 when the caller sets no "astroid" extra, so a launch without
        // it still sends a request, with astroid "0".
        astroid = intent.getIntExtra("astroid",0);

        initView();

        // Uses the device's default time zone, so the day sent is the local calendar day,
        // formatted as four-digit year, two-digit month and two-digit day in ASCII digits.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String sd=sdf.format(new Date());
        Log.d("date",sd);

        // Nothing in onCreate waits on this call, so the screen appears at once and the views only
        // get text from this class when the reply is handled.
        initData(astroid,sd);

        // Going back sets no result for the caller; it just ends the activity.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Builds a form with three fields, appkey, astroid and date, on a new thread and gives it with
     * a Callback to OkhttpUtil.sendPostUrl. For astroid 5 the form carries astroid=5 and date as
     * the ten-character string made in onCreate. Nothing is returned; results reach the screen
     * only through the callback's runOnUiThread posts.
     */
    private void initData(int astroid, String dates) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("appkey","YOUR_APPKEY");
                // String.valueOf turns the int into plain decimal text, so 5 is sent as "5" and 0
                // as "0".
                builder.add("astroid",String.valueOf(astroid));
                builder.add("date",dates);

                OkhttpUtil.sendPostUrl(UrlMessage.astroUrl,builder,new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ResultActivity.this,"请求失败",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        Log.d("jso",response.toString());
                        String responseData = response.body().string();

                        try {
                            // A body that is not a JSON object throws JSONException here, so
                            // neither the sign name nor any period view is touched.
                            JSONObject jsonObject = new JSONObject(responseData);
                            int status = jsonObject.getInt("status");
                            // Any non-zero status is treated as having no data: only the msg field
                            // is logged and the views are left as they are.
                            if (status != 0) {
                                Log.d("jso", jsonObject.getString("msg"));
                            } else {
                                JSONObject result = jsonObject.optJSONObject("result");
                                // This astroid is the string from the reply and shadows the method
                                // parameter; it is only logged, never compared with the id that
                                // was sent.
                                String astroid = result.getString("astroid");
                                final String astroname = result.getString("astroname");
                                Log.d("jso", astroid + astroname);

                                // astroname is final so the anonymous Runnable can capture it; the
                                // name is posted before any period section is read.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tvAstroname.setText("星座名称："+astroname);
                                    }
                                });

                                // Each period is optional: opt yields null only when the key is
                                // absent, so a reply without "year" skips this block and leaves
                                // the year views as they were.
                                if (result.opt("year")!=null ){
                                    JSONObject year = result.optJSONObject("year");
                                    // All five strings are read before anything is posted, so a
                                    // missing field throws before any year view changes; the year
                                    // block updates all of its views or none.
                                    final String date = year.getString("date");
                                    final String summary = year.getString("summary");
                                    final String money = year.getString("money");
                                    final String career = year.getString("career");
                                    final String love = year.getString("love");
                                    Log.d("jso", date + summary+money+career+love);

                                    // The captured values are final locals, so the Runnable shows
                                    // exactly the strings read above even if it runs after later
                                    // sections are parsed.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            tvYearDate.setText("日期："+date);
                                            tvYearSummary.setText("综合运势："+summary);
                                            tvYearMoney.setText("财运运势："+money);
                                            tvYearCareer.setText("工作运势："+career);
                                            tvYearLove.setText("爱情运势："+love);
                                        }
                                    });
                                }

                                // Same pattern as the year block, but the week section is read
                                // with a health field and without a summary, so the keys checked
                                // here differ from the year's.
                                if (result.opt("week")!=null){
                                    JSONObject week = result.optJSONObject("week");
                                    final String date = week.getString("date");
                                    final String money = week.getString("money");
                                    final String career = week.getString("career");
                                    final String love = week.getString("love");
                                    final String health = week.getString("health");
                                    Log.d("jso", date + " " + money+" "+career+" "+love+" "+health+" 666");

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            tvWeekDate.setText("日期："+date);
                                            tvWeekMoney.setText("财运运势："+money);
                                            tvWeekCareer.setText("工作运势："+career);
                                            tvWeekLove.setText("爱情运势："+love);
                                            tvWeekHealth.setText("健康运势："+health);
                                        }
                                    });
                                }

                                // Today and tomorrow read the same ten keys; getString on a
                                // numeric value returns its text, so number appears as the service
                                // formatted it.
                                if (result.opt("today")!=null){
                                    JSONObject today = result.optJSONObject("today");
                                    final String date = today.getString("date");
                                    final String presummary = today.getString("presummary");
                                    final String star = today.getString("star");
                                    final String color = today.getString("color");
                                    final String number = today.getString("number");
                                    final String summary = today.getString("summary");
                                    final String money = today.getString("money");
                                    final String career = today.getString("career");
                                    final String love = today.getString("love");
                                    final String health = today.getString("health");

                                    // Logged before posting, so the log shows the parsed values
                                    // even if the activity has already finished when the Runnable
                                    // runs.
                                    Log.d("jso", date + " " + presummary+" "+star+" "+color+" "+number+" "+summary+" "+money+" "+career+" "+love+" "+health);

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            tvTodayDate.setText("日期："+date);
                                            tvTodayPresummary.setText("概述："+presummary);
                                            tvTodayStar.setText("贵人星座："+star);
                                            tvTodayColor.setText("幸运颜色："+color);
                                            tvTodayNumber.setText("幸运数字："+number);
                                            tvTodaySummary.setText("综合运势："+summary);
                                            tvTodayMoney.setText("财运运势："+money);
                                            tvTodayCareer.setText("工作运势："+career);
                                            tvTodayLove.setText("爱情运势："+love);
                                            tvTodayHealth.setText("健康运势："+health);
                                        }
                                    });
                                }

                                // Tomorrow is parsed after today; a JSONException in the today
                                // block skips this one too, even when tomorrow's data is complete.
                                if (result.opt("tomorrow")!=null){
                                    JSONObject tomorrow = result.optJSONObject("tomorrow");
                                    final String date = tomorrow.getString("date");
                                    final String presummary = tomorrow.getString("presummary");
                                    final String star = tomorrow.getString("star");
                                    final String color = tomorrow.getString("color");
                                    final String number = tomorrow.getString("number");
                                    final String summary = tomorrow.getString("summary");
                                    final String money = tomorrow.getString("money");
                                    final String career = tomorrow.getString("career");
                                    final String love = tomorrow.getString("love");
                                    final String health = tomorrow.getString("health");

                                    Log.d("jso", date + " " + presummary+" "+star+" "+color+" "+number+" "+summary+" "+money+" "+career+" "+love+" "+health);

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            tvTomorrowDate.setText("日期："+date);
                                            tvTomorrowPresummary.setText("概述:"+presummary);
                                            tvTomorrowStar.setText("贵人星座："+star);
                                            tvTomorrowColor.setText("幸运颜色："+color);
                                            tvTomorrowNumber.setText("幸运数字："+number);
                                            tvTomorrowSummary.setText("综合运势："+summary);
                                            tvTomorrowMoney.setText("财运运势："+money);
                                            tvTomorrowCareer.setText("工作运势："+career);
                                            tvTomorrowLove.setText("爱情运势："+love);
                                            tvTomorrowHealth.setText("健康运势："+health);
                                        }
                                    });
                                }

                                // Month is parsed last, so a failure here leaves every earlier
                                // section already displayed; it uses the same five keys as the
                                // year block.
                                if (result.opt("month")!=null){
                                    JSONObject month = result.optJSONObject("month");
                                    final String date = month.getString("date");
                                    final String summary = month.getString("summary");
                                    final String money = month.getString("money");
                                    final String career = month.getString("career");
                                    final String love = month.getString("love");
                                    Log.d("jso", date + " " + summary+" "+money+" "+career+" "+love);

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Each view gets a fixed label followed by the raw
                                            // string from the reply; no trimming or formatting is
                                            // applied.
                                            tvMonthDate.setText("日期："+date);
                                            tvMonthSummary.setText("综合运势："+summary);
                                            tvMonthMoney.setText("财运运势："+money);
                                            tvMonthCareer.setText("工作运势："+career);
                                            tvMonthLove.setText("爱情运势："+love);
                                        }
                                    });
                                }
                            }



                        } catch (JSONException e) {
                            // The parse error is only printed; the user sees no message, no retry
                            // happens and views from earlier sections keep their text.
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Looks up every field by id in activity_result; it must run after setContentView, because
     * before that findViewById has no layout to search and the fields would stay null.
     */
    private void initView() {
        ivBack = findViewById(R.id.iv_back);
        tvTitles =findViewById(R.id.tv_titles);
        tvAstroname = findViewById(R.id.tv_astroname);
        tvTodayDate = findViewById(R.id.tv_today_date);
        tvTodayPresummary = findViewById(R.id.tv_today_presummary);
        tvTodayStar = findViewById(R.id.tv_today_star);
        tvTodayColor = findViewById(R.id.tv_today_color);
        tvTodayNumber = findViewById(R.id.tv_today_number);
        tvTodaySummary = findViewById(R.id.tv_today_summary);
        tvTodayMoney = findViewById(R.id.tv_today_money);
        tvTodayCareer = findViewById(R.id.tv_today_career);
        tvTodayLove = findViewById(R.id.tv_today_love);
        tvTodayHealth = findViewById(R.id.tv_today_health);
        tvTomorrowDate = findViewById(R.id.tv_tomorrow_date);
        tvTomorrowPresummary = findViewById(R.id.tv_tomorrow_presummary);
        tvTomorrowStar = findViewById(R.id.tv_tomorrow_star);
        tvTomorrowColor = findViewById(R.id.tv_tomorrow_color);
        tvTomorrowNumber = findViewById(R.id.tv_tomorrow_number);
        tvTomorrowSummary = findViewById(R.id.tv_tomorrow_summary);
        tvTomorrowMoney = findViewById(R.id.tv_tomorrow_money);
        tvTomorrowCareer = findViewById(R.id.tv_tomorrow_career);
        tvTomorrowLove = findViewById(R.id.tv_tomorrow_love);
        tvTomorrowHealth = findViewById(R.id.tv_tomorrow_health);
        tvWeekDate = findViewById(R.id.tv_week_date);
        tvWeekMoney = findViewById(R.id.tv_week_money);
        tvWeekCareer = findViewById(R.id.tv_week_career);
        tvWeekLove =findViewById(R.id.tv_week_love);
        tvWeekHealth = findViewById(R.id.tv_week_health);
        tvWeekJob = findViewById(R.id.tv_week_job);
        tvMonthDate = findViewById(R.id.tv_month_date);
        tvMonthSummary = findViewById(R.id.tv_month_summary);
        tvMonthMoney = findViewById(R.id.tv_month_money);
        tvMonthCareer = findViewById(R.id.tv_month_career);
        tvMonthLove = findViewById(R.id.tv_month_love);
        tvYearDate = findViewById(R.id.tv_year_date);
        tvYearSummary = findViewById(R.id.tv_year_summary);
        tvYearMoney = findViewById(R.id.tv_year_money);
        tvYearCareer = findViewById(R.id.tv_year_career);
        tvYearLove = findViewById(R.id.tv_year_love);

    }

    /**
     * Finishing on pause means that leaving the foreground ends this activity, so coming back
     * requires a new launch, which re-reads the extra and repeats the request.
     */
    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }

    /**
     * Finishes on stop as well, so the activity also ends on any path that reaches onStop.
     */
    @Override
    protected void onStop() {
        super.onStop();
        finish();
    }
}
