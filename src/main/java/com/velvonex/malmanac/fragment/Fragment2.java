/*
 * Loads the constellation list from the API and shows it as rows in a vertical RecyclerView.
 * onCreateView sets up the list's layout first, then starts a thread that posts the appkey form
 * through OkhttpUtil. The reply arrives on an OkHttp thread, where the JSON result array is turned
 * into AstroAllBean entries in astroAllList. The adapter is then set on the main thread through
 * the hosting activity, but only while the fragment is still attached. A failed request shows a
 * toast instead, and a reply with a nonzero status is only logged.
 */
package com.velvonex.malmanac.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvonex.malmanac.App;
import com.velvonex.malmanac.R;
import com.velvonex.malmanac.adapter.AstroAllAdapter;
import com.velvonex.malmanac.bean.AstroAllBean;
import com.velvonex.malmanac.urlmessage.UrlMessage;
import com.velvonex.malmanac.util.OkhttpUtil;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Constellation list. On open it loads every constellation and lists them in reAstro; tapping a
 * row opens its forecast.
 */
public class Fragment2 extends Fragment {
    private RecyclerView reAstro;
    /**
     * Filled on an OkHttp thread before the adapter that reads it is created on the main thread.
     * MainActivity makes a new Fragment2 on each switch to this tab, so the list starts empty each
     * time.
     */
    private ArrayList<AstroAllBean> astroAllList = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment2, container, false);
        // initView runs before initData so that reAstro is assigned before any reply can set its
        // adapter.
        initView(view);
        initData();
        return view;
    }

    private void initData() {
        // OkHttp's enqueue does not block, so this thread only builds and hands over the request
        // and then ends; the reply comes on OkHttp's threads.
        new Thread(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("appkey", "YOUR_APP_KEY");
                OkhttpUtil.sendPostUrl(UrlMessage.astroAllUrl, builder, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A reply that comes after this tab was left has no screen to show it on.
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
                        // The body is read once into a string. A body that is not JSON, or that
                        // has no status, throws JSONException, which is only printed below, and
                        // the list gets no adapter.
                        String string = response.body().string();
                        try {
                            JSONObject jsonObject = new JSONObject(string);
                            int status = jsonObject.getInt("status");
                            //请求成功
                            if (status == 0) {
                                // Each element must be an object with astroid, astroname, date and
                                // pic. A missing key throws partway through, after the earlier
                                // rows were added but before any adapter is set, so nothing is
                                // shown.
                                JSONArray result = jsonObject.optJSONArray("result");
                                for (int i = 0; i < result.length(); i++) {
                                    JSONObject jsonObject1 = (JSONObject) result.opt(i);
                                    astroAllList.add(new AstroAllBean(jsonObject1.getInt("astroid"), jsonObject1.getString("astroname"),
                                            jsonObject1.getString("date"), jsonObject1.getString("pic")));
                                }
                                FragmentActivity activity = getActivity();
                                if (activity != null) activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The activity is the adapter's context, so that a row can
                                        // start ResultActivity.
                                        reAstro.setAdapter(new AstroAllAdapter(astroAllList, getActivity()));
                                    }
                                });
                            } else {
                                // Any status other than 0 logs the reply's msg under the tag jso,
                                // and the list stays without an adapter.
                                Log.d("jso", jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
    }

    private void initView(View view) {
        reAstro = view.findViewById(R.id.re_astro);
        // The application context is enough for the layout manager, while the adapter below gets
        // the activity.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(App.getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        reAstro.setLayoutManager(linearLayoutManager);
    }
}
