/*
 * Builds a two-column RecyclerView in code, with no layout file, from the resource string array
 * R.array.templates, and sets it as the whole content.
 */
package com.alnoza.templates.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnoza.templates.Adapters.CustomAdapter;
import com.alnoza.templates.Changes.Template;
import com.alnoza.templates.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The template grid: each template of R.array.templates, two square cells per row.
 */
public class TemplateMainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<Template> templates = new ArrayList<>();
        // Array order is grid order, and each string becomes one Template, duplicates included.
        for (String drawable : getResources().getStringArray(R.array.templates)) {
            templates.add(new Template(drawable));
        }
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // Hands the adapter the screen width in pixels, with null as its third argument.
        recyclerView.setAdapter(new CustomAdapter(templates, getResources().getDisplayMetrics().widthPixels, null, this));
        setContentView(recyclerView);
    }
}
