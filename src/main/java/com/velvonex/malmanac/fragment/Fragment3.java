/*
 * Shows a calendar entry for the current day. Once its views are found, a new thread formats the
 * device's current year, month and day and posts them with the app key to dateUrl. A reply with
 * status 0 is read into string fields of its result object, plus three arrays that are each joined
 * into one space-separated text. All the values then go to a single UI-thread task that writes
 * them into the text views with fixed labels. Any other status is only logged, a JSON error is
 * only printed, and a network failure shows a toast.
 */
package com.velvonex.malmanac.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.velvonex.malmanac.App;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment3 extends Fragment {
    /**
     * Found once in initView and written only by the UI-thread task in initData, which relies on
     * them already being set.
     */
    private TextView tvDate, tvYangli, tvNongli, tvEmonth, tvStar, tvTaishen, tvWuxing, tvChong, tvSha, tvShengxiao, tvJiri, tvZhiri, tvXiongshen, tvJishenyiqu, tvCaishen, tvXishen, tvFushen, tvSuici, tvYi, tvJi;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment3, container, false);
        initView(view);
        // Runs after initView, so the views exist before any reply can write to them.
        initData();
        return view;
    }

    /**
     * Starts the request on a new thread and returns at once; every view change arrives later
     * through the callback.
     */
    private void initData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // These patterns give zero-padded parts in the device's default time zone, in ASCII
                // digits whatever the device's language. For example, the 5th day of the third month
                // gives month "03" and day "05".
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy", Locale.US);
                SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("MM", Locale.US);
                SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("dd", Locale.US);
                // A single instant feeds all three formats, so the year, month and day cannot come
                // from different days when the call runs across midnight.
                Date date = new Date(System.currentTimeMillis());
                String year = simpleDateFormat.format(date);
                String month = simpleDateFormat1.format(date);
                String day = simpleDateFormat2.format(date);

                FormBody.Builder builder = new FormBody.Builder();
                builder.add("appkey", "YOUR_APP_KEY");
                builder.add("year", year);
                builder.add("month", month);
                builder.add("day", day);
                // onFailure handles a network error, while onResponse receives any reply, whatever
                // its status, and checks the status itself.
                OkhttpUtil.sendPostUrl(UrlMessage.dateUrl, builder, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A network failure shows only a toast, and the views keep their layout
                        // text. A reply that comes after this tab was left has no screen to show
                        // it on.
                        FragmentActivity activity = getActivity();
                        if (activity != null) activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(App.getContext(), "请求失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Logs the Response object's own string form, not the body.
                        Log.d("jso", response.toString());
                        // Read once as a whole string, since an OkHttp response body can be
                        // consumed only once.
                        String string = response.body().string();
                        try {
                            JSONObject jsonObject = new JSONObject(string);
                            // A missing status field throws here and jumps straight to the catch,
                            // so no view is touched.
                            int status = jsonObject.getInt("status");
                            //请求成功
                            if (status == 0) {
                                // Each getString below throws JSONException for an absent key,
                                // which skips the UI task entirely.
                                JSONObject result = jsonObject.optJSONObject("result");
                                // These are the server's date parts, and tvDate shows these rather
                                // than the values the device sent.
                                String year = result.getString("year");
                                String month = result.getString("month");
                                String day = result.getString("day");
                                String yangli = result.getString("yangli");
                                String nongli = result.getString("nongli");
                                String star = result.getString("star");
                                String taishen = result.getString("taishen");
                                String wuxing = result.getString("wuxing");
                                String chong = result.getString("chong");
                                String sha = result.getString("sha");
                                String shengxiao = result.getString("shengxiao");
                                String jiri = result.getString("jiri");
                                String zhiri = result.getString("zhiri");
                                String xiongshen = result.getString("xiongshen");
                                String jishenyiqu = result.getString("jishenyiqu");
                                String caishen = result.getString("caishen");
                                String xishen = result.getString("xishen");
                                String fushen = result.getString("fushen");
                                // Logs every parsed scalar field on one line under the tag jso,
                                // for tracing the reply.
                                Log.d("jso", year + " " + month + " " + day + " " + yangli + " " + nongli + " " + star + " " + taishen + " " + wuxing + " " + chong + " " + sha + " " + shengxiao + " " + jiri + " " + zhiri + " " + xiongshen + " " + jishenyiqu + " " + caishen + " " + xishen + " " + fushen);
                                // Each list is gathered into one text here, off the UI thread,
                                // and set with the other views below.
                                JSONArray jsonArray = result.optJSONArray("suici");
                                // Each element is appended followed by one space, so ["a","b"]
                                // gives "a b " with a trailing space, and an empty array gives an
                                // empty text.
                                StringBuilder suici = new StringBuilder();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // get(i) returns the raw element, and append uses its string
                                    // form, so a non-string element is shown as its JSON text.
                                    suici.append(jsonArray.get(i)).append(" ");
                                    Log.d("jso", jsonArray.get(i) + " ");
                                }
                                JSONArray yiArray = result.optJSONArray("yi");
                                StringBuilder yi = new StringBuilder();
                                for (int i = 0; i < yiArray.length(); i++) {
                                    Log.d("jso", yiArray.get(i) + " ");
                                    yi.append(yiArray.get(i)).append(" ");
                                }
                                JSONArray jiArray = result.optJSONArray("ji");
                                StringBuilder ji = new StringBuilder();
                                for (int i = 0; i < jiArray.length(); i++) {
                                    Log.d("jso", jiArray.get(i) + " ");

                                    ji.append(jiArray.get(i)).append(" ");
                                }
                                // These three are read after the lists, so a missing one also
                                // stops the whole update.
                                String eweek = result.getString("eweek");
                                String emonth = result.getString("emonth");
                                String week = result.getString("week");
                                Log.d("jso", eweek + " " + emonth + " " + week);
                                // All of the fields, the three lists included, are applied
                                // together in one UI-thread task, only after every value has
                                // parsed.
                                FragmentActivity activity = getActivity();
                                // The locals used inside are effectively final, which is what lets
                                // the anonymous Runnable read them from the callback's frame.
                                if (activity != null) activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Joins the server's year, month and day with hyphens and
                                        // adds the week after two spaces and a label; for example,
                                        // Y, M, D and W give "Y-M-D  周W".
                                        tvDate.setText(year + "-" + month + "-" + day + "  周" + week);
                                        tvNongli.setText("农历：" + nongli);
                                        tvYangli.setText("阳历：" + yangli);
                                        // emonth and eweek share one view, separated by a space
                                        // and with no label.
                                        tvEmonth.setText(emonth + " " + eweek);
                                        tvStar.setText("星座：" + star);
                                        tvTaishen.setText("胎神:" + taishen);
                                        tvWuxing.setText("五行：" + wuxing);
                                        tvChong.setText("冲：" + chong);
                                        tvSha.setText("煞：" + sha);
                                        tvShengxiao.setText("生肖：" + shengxiao);
                                        tvJiri.setText("吉日：" + jiri);
                                        tvZhiri.setText("值日天神：" + zhiri);
                                        tvXiongshen.setText("凶神："+xiongshen);
                                        tvJishenyiqu.setText("吉神宜趋："+jishenyiqu);
                                        tvCaishen.setText("财神："+caishen);
                                        tvXishen.setText("喜神："+xishen);
                                        tvFushen.setText("福神："+fushen);
                                        // The StringBuilder values become text through string
                                        // concatenation here, trailing space included.
                                        tvSuici.setText("岁次：" + suici);
                                        tvYi.setText("宜：" + yi);
                                        tvJi.setText("忌：" + ji);

                                    }
                                });

                            }else{
                                //查询不到
                                Log.d("jso",jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            // Only prints the stack trace, so the user sees no message for an
                            // unparsable reply, and the views keep their layout text.
                            e.printStackTrace();
                        }

                    }
                });

            }
        }).start();
    }

    /**
     * Every id must exist in the fragment3 layout; otherwise findViewById leaves that field null
     * for the UI task that writes to it.
     */
    private void initView(View view) {
        tvDate = view.findViewById(R.id.tv_date);
        tvYangli = view.findViewById(R.id.tv_yangli);
        tvNongli = view.findViewById(R.id.tv_nongli);
        tvEmonth = view.findViewById(R.id.tv_emonth);
        tvStar = view.findViewById(R.id.tv_star);
        tvTaishen = view.findViewById(R.id.tv_taishen);
        tvWuxing = view.findViewById(R.id.tv_wuxing);
        tvChong = view.findViewById(R.id.tv_chong);
        tvSha = view.findViewById(R.id.tv_sha);
        tvShengxiao = view.findViewById(R.id.tv_shengxiao);
        tvJiri = view.findViewById(R.id.tv_jiri);
        tvZhiri = view.findViewById(R.id.tv_zhiri);
        tvXiongshen = view.findViewById(R.id.tv_xiongshen);
        tvJishenyiqu = view.findViewById(R.id.tv_jishenyiqu);
        tvCaishen = view.findViewById(R.id.tv_caishen);
        tvXishen = view.findViewById(R.id.tv_xishen);
        tvFushen = view.findViewById(R.id.tv_fushen);
        tvSuici = view.findViewById(R.id.tv_suici);
        tvYi = view.findViewById(R.id.tv_yi);
        tvJi = view.findViewById(R.id.tv_ji);
    }
}
