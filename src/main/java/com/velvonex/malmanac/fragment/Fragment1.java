/*
 * Keyword search screen. The user types a keyword and taps the search icon, which posts that
 * keyword to dreamUrl and asks for page 1 with page size 10. In the reply, each result's name and
 * content, with paragraph tags stripped, becomes a DreamBean. The filled list is then shown by
 * setting a fresh DreamAdapter on the RecyclerView from the UI thread. dreamList is swapped for a
 * new list before each request, and initData captures it, and the soft keyboard is hidden right
 * after the request is started.
 */
package com.velvonex.malmanac.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvonex.malmanac.App;
import com.velvonex.malmanac.R;
import com.velvonex.malmanac.adapter.DreamAdapter;
import com.velvonex.malmanac.bean.DreamBean;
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

public class Fragment1 extends Fragment {
    private EditText etKeyword;
    private RecyclerView reList;
    private ImageView btn_query;
    /**
     * Replaced on each search, never cleared; initData takes the current instance as the list its
     * reply fills.
     */
    private ArrayList<DreamBean> dreamList = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment1, container, false);
        initView(view);
        //放大镜点击事件
        btn_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so that input of only spaces counts as empty and shows the prompt toast
                // instead of sending a request.
                String keyWord = etKeyword.getText().toString().trim();
                if (keyWord.equals("")) {
                    Toast.makeText(App.getContext(), "请输入关键词", Toast.LENGTH_SHORT).show();
                } else {
                    // A new search fills a new list, so that it does not append to the previous
                    // one. The list on screen stays whole until the reply replaces it.
                    dreamList = new ArrayList<>();
                    //请求梦境数据
                    initData(keyWord);
                    //隐藏软键盘
                    hideInput();
                }
            }
        });
        return view;
    }

    /**
     * Captures the list dreamList holds at call time, which is why the click handler replaces
     * dreamList before calling this.
     */
    private void initData(final String keyWord) {
        // This search's own list: a later search's reply never adds to it.
        final ArrayList<DreamBean> results = dreamList;
        // The form is built on a new thread; sending it and delivering the callbacks go through
        // OkhttpUtil.sendPostUrl.
        new Thread(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("keyword", keyWord);
                // The request fixes page 1 and a page size of 10; nothing here asks for further
                // pages.
                builder.add("pagenum", "1");
                builder.add("pagesize", "10");
                builder.add("appkey", "YOUR_APP_KEY");
                OkhttpUtil.sendPostUrl(UrlMessage.dreamUrl, builder, new Callback() {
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
                        Log.d("jso", response.toString());
                        // The body is read once into a whole string before parsing, since an
                        // OkHttp response body can be consumed only once.
                        String string = response.body().string();
                        try {
                            JSONObject jsonObject = new JSONObject(string);
                            // getInt throws JSONException if status is missing, and the catch
                            // below only prints it, so nothing is shown.
                            int status = jsonObject.getInt("status");
                            //请求成功
                            if (status == 0) {
                                JSONArray result = jsonObject.optJSONArray("result");
                                for (int i = 0; i < result.length(); i++) {
                                    JSONObject jsonObject1 = (JSONObject) result.opt(i);
                                    String name = jsonObject1.getString("name");
                                    String content = jsonObject1.getString("content");
                                    // Strips literal paragraph tags only; for example,
                                    // "<p>a</p><p>b</p>" becomes "ab", and any other markup is
                                    // left as is.
                                    content = content.replace("<p>", "");
                                    content = content.replace("</p>", "");
                                    DreamBean dreamBean = new DreamBean(name, content);
                                    // Filled on the callback thread; the list reaches an adapter
                                    // only after the loop ends, in the UI-thread task below.
                                    results.add(dreamBean);
                                }
                                FragmentActivity activity = getActivity();
                                if (activity != null) activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A new adapter is set for each reply instead of notifying
                                        // the old one, so the RecyclerView shows exactly this
                                        // list.
                                        reList.setAdapter(new DreamAdapter(results, getActivity()));
                                    }
                                });
                            }else{
                                //查询不到
                                Log.d("jso",jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            // A malformed reply, or an item without name or content, ends parsing
                            // here; the partly filled list is never shown, and the screen keeps
                            // its previous results.
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Must run before onCreateView attaches the click listener, since that listener is set on
     * btn_query.
     */
    private void initView(View view) {
        etKeyword = view.findViewById(R.id.et_keyword);
        reList = view.findViewById(R.id.re_list);
        btn_query = view.findViewById(R.id.btn_query);
        // A RecyclerView lays out no rows without a layout manager, so one is set here once,
        // before any adapter arrives.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(App.getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        reList.setLayoutManager(linearLayoutManager);
    }


    // 隐藏软键盘
    protected void hideInput() {
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // peekDecorView returns null if the window's decor has not been created yet; in that case
        // there is no window token to hide the keyboard from.
        View v = requireActivity().getWindow().peekDecorView();
        if (null != v) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}
