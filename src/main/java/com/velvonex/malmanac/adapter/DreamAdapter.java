/*
 * Shows DreamBean items as plain rows from dream_item, putting each bean's name and content into
 * two text views. The rows have no click handling.
 */
package com.velvonex.malmanac.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velvonex.malmanac.R;
import com.velvonex.malmanac.bean.DreamBean;

import java.util.List;

public class DreamAdapter extends RecyclerView.Adapter<DreamAdapter.ViewHolder> {
    /**
     * The caller's list is held, not copied, so its later changes appear only once the
     * RecyclerView is notified or the adapter is replaced.
     */
    private List<DreamBean> dreamList;
    /**
     * Only used to get a LayoutInflater for new rows.
     */
    private Context context;

    public DreamAdapter(List<DreamBean> dreamList,Context context) {
        this.dreamList = dreamList;
        this.context=context;
    }

    @NonNull
    @Override
    public DreamAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false, so the parent's layout params are applied but the RecyclerView
        // adds the row itself later.
        View view = LayoutInflater.from(context).inflate(R.layout.dream_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Binding only sets text, so a reused row shows nothing left over from its previous item.
        DreamBean bean= dreamList.get(position);
        holder.tv_name.setText(bean.getName());
        holder.tv_content.setText(bean.getContent());
    }

    @Override
    public int getItemCount() {
        // The row count follows the held list, so an empty result list shows no rows.
        return dreamList.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;
        TextView tv_content;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_name=itemView.findViewById(R.id.tv_name);
            tv_content=itemView.findViewById(R.id.tv_content);
        }
    }
}
