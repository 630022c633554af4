package com.dalribex.blurphotoeditor.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalribex.blurphotoeditor.R;

import java.util.ArrayList;

/**
 * The row of shapes on the shape-blur screen. Each item is a square sized from the screen; a tap
 * reports the item's position to the context, which must implement BlurShapeposition.
 */
public class RecyclerView_Adapter extends RecyclerView.Adapter<RecyclerView_Adapter.ShapeHolder> {

    public interface BlurShapeposition {
        int blurShapeposition(int position);
    }

    private final Context context;
    private final ArrayList<Data_Model> shapes;
    private final int itemSize;

    /**
     * height and width are the screen's. An item takes a sixth of the width, but no more than a
     * twelfth of the height, so it fits the bar under the picture.
     */
    public RecyclerView_Adapter(Context context, ArrayList<Data_Model> shapes, int height, int width) {
        this.context = context;
        this.shapes = shapes;
        this.itemSize = Math.min(width / 6, height / 12);
    }

    @Override
    public ShapeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.shape_item, parent, false);
        view.getLayoutParams().width = itemSize;
        view.getLayoutParams().height = itemSize;
        return new ShapeHolder(view);
    }

    @Override
    public void onBindViewHolder(final ShapeHolder holder, int position) {
        holder.image.setImageResource(shapes.get(position).getDrawable());
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BlurShapeposition) context).blurShapeposition(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return shapes.size();
    }

    static class ShapeHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ShapeHolder(View view) {
            super(view);
            image = (ImageView) view;
        }
    }
}
