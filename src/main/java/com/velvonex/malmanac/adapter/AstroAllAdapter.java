/*
 * Fills a RecyclerView with AstroAllBean rows from astroal_item. Each row shows an image that
 * Glide loads from getPic, plus a line of name and date. onCreateViewHolder inflates a row and
 * attaches its click handler once, and onBindViewHolder fills that row for whatever position it is
 * reused at. A tap reads the row's current position, takes that bean's getAstroid and starts
 * ResultActivity with it under the extra key "astroid".
 */
package com.velvonex.malmanac.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velvonex.malmanac.R;
import com.velvonex.malmanac.activity.ResultActivity;
import com.velvonex.malmanac.bean.AstroAllBean;

import java.util.List;

public class AstroAllAdapter extends RecyclerView.Adapter<AstroAllAdapter.ViewHolder> {
    /**
     * The caller's list is held as is, not copied.
     */
    private List<AstroAllBean> astroAllList;
    /**
     * Serves three roles: inflating rows, scoping Glide image loads and starting ResultActivity on
     * a tap.
     */
    private Context context;

    public AstroAllAdapter(List<AstroAllBean> astroAllList, Context context) {
        this.astroAllList = astroAllList;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.astroal_item, parent, false);
        final ViewHolder viewHolder = new ViewHolder(view);
        // The listener is made once per holder, not once per bind, so it cannot capture a position
        // and looks it up at tap time instead.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the holder's current adapter position, so a recycled row opens the item it
                // shows now rather than the one it was created for.
                int position = viewHolder.getAdapterPosition();
                Intent intent = new Intent(context, ResultActivity.class);
                intent.putExtra("astroid", astroAllList.get(position).getAstroid());
                context.startActivity(intent);
            }
        });
        return viewHolder;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AstroAllBean bean = astroAllList.get(position);
        Glide.with(context).load(bean.getPic()).into(holder.iv_pic);
        // Builds the name, three spaces, a time label, then the date; for example, name A and date
        // D give "A   时间：D".
        holder.tv_name_date.setText(bean.getAstroname() + "   时间：" + bean.getDate());
    }

    @Override
    public int getItemCount() {
        return astroAllList.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name_date;
        ImageView iv_pic;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_name_date = itemView.findViewById(R.id.tv_name_date);
            iv_pic = itemView.findViewById(R.id.iv_pic);
        }
    }
}
