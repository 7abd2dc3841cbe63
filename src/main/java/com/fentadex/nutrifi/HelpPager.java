/*
 * Shows the help texts one per page in a ViewPager and drives the single button from the current
 * page. showButton labels the button "done" on the last page and "next" elsewhere; onClick either
 * moves one page on or, on the last page, clears the task and opens home. The adapter builds each
 * page as a plain centered TextView.
 */
package com.fentadex.nutrifi;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fentadex.pnataraj.R;

/**
 * The help pages shown after sign-in (string-array help_pages), one a page; the button turns the
 * page and, on the last one, opens home.
 */
public class HelpPager extends AppCompatActivity implements View.OnClickListener {

    private ViewPager pager;
    private Button nextButton;
    private String[] pages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_pager);
        pages = getResources().getStringArray(R.array.help_pages);
        pager = findViewById(R.id.pager);
        nextButton = findViewById(R.id.next_button);
        // instantiateItem returns the TextView itself, so isViewFromObject can compare view and
        // key directly.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                TextView page = new TextView(HelpPager.this);
                page.setText(pages[position]);
                page.setTextSize(20);
                page.setGravity(Gravity.CENTER);
                page.setPadding(48, 48, 48, 48);
                // The page must be added to the container here; the pager does not add it itself.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showButton();
            }
        });
        nextButton.setOnClickListener(this);
        // Called once for the first page, because onPageSelected is not called for the initial
        // item.
        showButton();
    }

    private void showButton() {
        // With 3 pages the last index is 2, so only page 2 shows the done label.
        nextButton.setText(pager.getCurrentItem() == pages.length - 1 ? R.string.help_done : R.string.help_next);
    }

    @Override
    public void onClick(View v) {
        // With an empty array the test is 0 < -1, which is false, so a tap goes straight home.
        if (pager.getCurrentItem() < pages.length - 1) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        } else {
            // Closes every activity of this task beneath this one, so Back from home does not come
            // back to help or the screens before it.
            finishAffinity();
            startActivity(new Intent(this, MainActivity.class));
        }
    }
}
