/*
 * RecyclerView adapter that shows Type entries as rows with an icon, a name and an arrow,
 * forwarding row taps to one listener. setData swaps the backing list and redraws everything. Each
 * row takes its icon from a local drawable when the entry has a resource id, otherwise it loads
 * the image URL in remark.
 */
package cn.brirador.housenet;

import allen.frame.entry.Type;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;

import java.util.List;

public class ConfigAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Type> list;
    /**
     * Keeps the given list itself, not a copy; passing null shows no rows.
     */
    public void setData(List<Type> list){
        this.list=list;
        notifyDataSetChanged();
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.config_item_layout,parent,false);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ConfigHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ConfigHolder)holder).bind(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list==null?0:list.size();
    }

    class ConfigHolder extends RecyclerView.ViewHolder{
        public ConfigHolder(View itemView) {
            super(itemView);
            context=itemView.getContext();
            icon=itemView.findViewById(R.id.config_item_icon);
            name=itemView.findViewById(R.id.config_item_name);
            go=itemView.findViewById(R.id.config_item_go);
            layout=itemView.findViewById(R.id.layout);
        }
        private Context context;
        private AppCompatImageView icon;
        private AppCompatTextView name;
        private AppCompatImageView go;
        private LinearLayoutCompat layout;

        public void bind(final Type entry){
            if(entry!=null){
                name.setText(entry.getName());
                // A nonzero resource id uses the local drawable, and the arrow shows only for
                // ic_action_configset. A zero id loads the remark URL and always shows the arrow.
                if(entry.getResId()!=0){
                    icon.setImageResource(entry.getResId());
                    if(entry.getResId()==R.drawable.ic_action_configset){
                        go.setVisibility(View.VISIBLE);
                    }else {
                        go.setVisibility(View.GONE);
                    }
                }else {
                    go.setVisibility(View.VISIBLE);
                    Glide.with(context).load(entry.getRemark()).placeholder(0).fitCenter().into(icon);
                }
                // The listener is read at click time, so one set after binding still applies; with
                // none set, taps do nothing.
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                       if(lisener!=null){
                           lisener.onItemClick(entry);
                       }
                    }
                });
            }
        }
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setOnItemClickListener(OnItemClickListener lisener){
        this.lisener=lisener;
    }

    private OnItemClickListener lisener;

    public interface OnItemClickListener{
        void onItemClick(Type type);
    }
}
