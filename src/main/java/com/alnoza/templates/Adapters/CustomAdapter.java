/*
 * Feeds a RecyclerView grid of template images. Each Template names a drawable resource, which
 * onBindViewHolder resolves to an id and loads through Picasso into a square cell half the given
 * width across. The list, width and context given to the constructor are shared by all binding and
 * sizing. getItemCount also finishes the hosting activity when no list was supplied.
 */
package com.alnoza.templates.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.alnoza.templates.Activities.TemplateMainActivity;
import com.alnoza.templates.Changes.Template;
import com.alnoza.templates.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.ViewHolder> {

    private List<Template> mCategoryModel;
    /**
     * Width in pixels that ViewHolder halves for each cell's side, e.g. 1080 gives 540 by 540
     * cells, and 1081 also gives 540 because integer division truncates.
     */
    private int width;
    private String baseUrl;
    private Context context;

    public CustomAdapter(List<Template> mCategoryModel, int width, String baseUrl, Context context) {
        this.mCategoryModel = mCategoryModel;
        this.width = width;
        this.baseUrl = baseUrl;
        this.context = context;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.template_fragment_tab, viewGroup, false);
        return new ViewHolder(view);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            // Resolves the drawable by the name the Template holds, looked up within this app's
            // package. Picasso shows place_holder while loading and the error drawable if loading
            // fails. Any exception thrown here is only printed.
            int resId = context.getResources().getIdentifier(mCategoryModel.get(position).getDrawable(), "drawable",
                    context.getPackageName());
            Picasso.with(holder.mImageView.getContext()).load(resId).placeholder(R.drawable.place_holder).error(R.drawable.error).into(holder.mImageView);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        int size = 0;
        try {
            // When the list is null, the context must be a TemplateMainActivity, which is
            // finished. The size call that follows then throws, the catch prints it, and zero
            // items are reported.
            if (mCategoryModel == null){
                ((TemplateMainActivity)context).finish();
            }
            size = mCategoryModel.size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView mImageView;
        private final LinearLayout lLayout;

        public ViewHolder(View v) {
            super(v);
            // Runs once per inflated cell, so every recycled cell keeps the size set here.
            lLayout = v.findViewById(R.id.llayout);
            // Square cells, two per row
            lLayout.setLayoutParams(new LinearLayout.LayoutParams(width/2,width/2));
            mImageView = (ImageView) v.findViewById(R.id.imageView);
        }

        public ImageView getImageView() {
            return mImageView;
        }
    }
}
