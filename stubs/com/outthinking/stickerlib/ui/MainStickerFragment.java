package com.outthinking.stickerlib.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.dalribex.blurphotoeditor.R;

/**
 * Stands in for the sticker library's panel (not served here): a scrolling row of the
 * placeholder stickers the app ships (drawable/sticker_*). The optional int argument
 * "sticker_category" picks one set (wrapping round the sets); without it all are shown. A tap
 * hands that sticker's Bitmap to the host activity, which implements StickerSelectedListner.
 */
public class MainStickerFragment extends Fragment {

    private static final int[][] SETS = {
            {R.drawable.sticker_heart, R.drawable.sticker_star, R.drawable.sticker_circle},
            {R.drawable.sticker_diamond, R.drawable.sticker_triangle, R.drawable.sticker_ring}};

    public interface StickerSelectedListner {
        void onStickerSelected(Bitmap bitmap);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout row = new LinearLayout(getActivity());
        Bundle args = getArguments();
        if (args != null && args.containsKey("sticker_category")) {
            addStickers(row, SETS[Math.abs(args.getInt("sticker_category") % SETS.length)]);
        } else {
            for (int[] set : SETS) {
                addStickers(row, set);
            }
        }
        HorizontalScrollView scroll = new HorizontalScrollView(getActivity());
        scroll.addView(row);
        return scroll;
    }

    private void addStickers(LinearLayout row, int[] stickers) {
        for (final int sticker : stickers) {
            ImageView image = new ImageView(getActivity());
            image.setImageResource(sticker);
            image.setPadding(8, 8, 8, 8);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((StickerSelectedListner) getActivity())
                            .onStickerSelected(BitmapFactory.decodeResource(getResources(), sticker));
                }
            });
            row.addView(image);
        }
    }
}
