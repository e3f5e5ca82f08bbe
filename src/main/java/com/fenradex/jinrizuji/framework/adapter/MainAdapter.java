/*
 * Generic RecyclerView adapter that inflates one layout for every row and leaves filling it in to
 * the subclass's onSetView. Row clicks go to an optional listener, together with the position
 * captured when the row was bound. Inside onSetView, subclasses use ObjectViewHolder's typed
 * lookups to reach the views of the row.
 */
package com.fenradex.jinrizuji.framework.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public abstract class MainAdapter extends RecyclerView.Adapter<MainAdapter.ObjectViewHolder> {
 private Context mContext;
 /**
  * Only its size is read here; the list must not be null.
  */
 private List<?> data;
 private int mLayoutId;
 onItemOnclickListener onclickListener;

 public MainAdapter(Context context, List<?> list, int layoutId) {
  mContext = context;
  data = list;
  mLayoutId = layoutId;

 }


 @Override
 public int getItemCount() {
  return data.size();
 }

 @Override
 public void onBindViewHolder(ObjectViewHolder holder, int position) {
  onSetView(holder, position);
  final int finalPosition = position;
  // A new click listener is set on every bind and replaces the one left from the row's previous
  // position.
  holder.itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
           // The listener is read at click time, so it may be set after rows have been bound.
           if(onclickListener!=null){
            onclickListener.onItemOnclick(finalPosition);
           }
          }
         });

 }

 @Override
 public ObjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
  // attachToRoot is false because RecyclerView adds the row itself; viewType is ignored, so all
  // rows share mLayoutId.
  return new ObjectViewHolder(LayoutInflater.from(mContext).inflate(mLayoutId, parent, false));
 }
 public void setonItemOnclickListener(onItemOnclickListener listener){
  this.onclickListener = listener;
 }


 public abstract void onSetView(ObjectViewHolder holder, int position);

 public class ObjectViewHolder extends RecyclerView.ViewHolder {
  private SparseArray<View> viewCache = new SparseArray<>();//用于减少findViewById的次数。提高效率。
  private View mView;
  public ObjectViewHolder(View itemView) {
   super(itemView);
   mView = itemView;
  }
  public TextView getTextView(int viewId){
   return (TextView) getView(viewId);
  }
  public ImageView getImageView(int viewId){
   return (ImageView) getView(viewId);
  }
  /**
   * Looks views up by id within this row and keeps them in viewCache.
   */
  public View getView(int viewId){
   View view;
   if (viewCache.indexOfKey(viewId)>0){
    view=viewCache.get(viewId);
   } else {
    view = mView.findViewById(viewId);
    // Stores the lookup result, which is null when the id is not in this row.
    viewCache.put(viewId,view);
   }
   return view;
  }
 }

 public interface onItemOnclickListener{
  public void onItemOnclick(int position);
 }
}
