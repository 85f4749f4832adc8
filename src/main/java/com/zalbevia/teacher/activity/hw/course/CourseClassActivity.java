/*
 * Hosts three fragments in one container, for exercises, the course lesson list and the class
 * zone, and switches between them with a bottom bar. All three are added at creation with the
 * class id as an argument, and switching only shows one and hides the rest. The last tab used for
 * each class is saved to preferences on back navigation and restored after onCreate.
 */
package com.zalbevia.teacher.activity.hw.course;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.fragment.BaseFragment;
import com.zalbevia.student.utils.DataUtils;

import java.util.HashMap;

public class CourseClassActivity extends BaseActivity{

    private static final String INTENT_CLAZZ_ID = "intent_clazz_id";
    /**
     * Argument key under which each hosted fragment receives the class id.
     */
    public static final String ARG_CLAZZ_ID = "ARG_CLAZZ_ID";

    /**
     * These indices also serve as child positions in bottomControlLayout, because showFragment and
     * showFrag use getChildAt with them. The bar's children must therefore follow this order.
     */
    private static final int FRAG_EXERCISE = 0;
    private static final String TAG_FRAG_EXERCISE = "TAG_FRAG_EXERCISE";
    private static final int FRAG_COURSE = 1;
    private static final String TAG_FRAG_COURSE = "TAG_FRAG_COURSE";
    private static final int FRAG_CLASS_ZONE = 2;
    private static final String TAG_FRAG_CLASS_ZONE = "TAG_FRAG_CLASS_ZONE";

    /**
     * Maps each tab index to its fragment tag. The tag is used to find fragments that are already
     * added, so a recreated activity does not add duplicates.
     */
    static HashMap<Integer, String> fragTagMap = new HashMap<Integer, String>() {{
        put(FRAG_EXERCISE, TAG_FRAG_EXERCISE);
        put(FRAG_COURSE, TAG_FRAG_COURSE);
        put(FRAG_CLASS_ZONE, TAG_FRAG_CLASS_ZONE);
    }};

    /**
     * Titles are resolved from the application resources once, when the class is initialised, not
     * on each show.
     */
    static HashMap<Integer, String> titleMap = new HashMap<Integer, String>() {{
        put(FRAG_EXERCISE, Utils.getApp().getString(R.string.te_string_id2262));
        put(FRAG_COURSE, Utils.getApp().getString(R.string.te_course));
        put(FRAG_CLASS_ZONE, Utils.getApp().getString(R.string.te_class_zone));
    }};

    public static void Start(Context context, int clazzId) {
        Intent intent = new Intent(context, CourseClassActivity.class);
        intent.putExtra(INTENT_CLAZZ_ID, clazzId);
        context.startActivity(intent);
    }

    int clazzId;
    FragmentManager fragmentManager;
    FrameLayout fragContainer;
    LinearLayout bottomControlLayout;
    /**
     * Index of the visible tab. It is set only by showFragment and persisted by onBackPressed.
     */
    int curFragIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_course_class);

        Intent intent = getIntent();
        clazzId = intent.getIntExtra(INTENT_CLAZZ_ID, 0);

        fragmentManager = getSupportFragmentManager();

        fragContainer = findViewById(R.id.acc_frag_container);
        bottomControlLayout = findViewById(R.id.acc_bottom_control_layout);

        // The toolbar back button goes through onBackPressed, so the current tab is saved on both
        // back paths.
        addBackBtn().setOnClickListener(v -> onBackPressed());

        addFragments();

        // Fragment adds are committed asynchronously, so the restore is posted to run later and
        // give those adds a chance to execute before showFragment looks them up by tag.
        fragContainer.post(() -> {
            // The key includes clazzId, so each class remembers its own tab. The default of 0
            // opens the exercise tab.
            int lastFragIndex = (int) DataUtils.GetPreference(mActivity, "com_tiantian_student_perpetual", "CLASS_COURSE_FRAG_INDEX_" + clazzId, 0);
            showFragment(lastFragIndex);
        });
    }

    @Override
    public void onBackPressed() {
        // The tab index is written only here, so leaving the screen any other way does not update
        // the saved tab.
        DataUtils.SetPreference(mActivity, "com_tiantian_student_perpetual", "CLASS_COURSE_FRAG_INDEX_" + clazzId, curFragIndex);
        finish();
    }

    /**
     * Fragments whose tag already exists, such as ones restored by the FragmentManager, are
     * skipped. Each new fragment gets its own add transaction.
     */
    private void addFragments() {
        for (Integer index: fragTagMap.keySet()) {
            String tag = fragTagMap.get(index);
            if (fragmentManager.findFragmentByTag(tag) == null) {
                BaseFragment fragment = null;
                switch (index) {
                    case FRAG_EXERCISE:
                        fragment = new AllHwListFragment();
                        break;
                    case FRAG_COURSE:
                        fragment = new CourseLessonListFragment();
                        break;
                    case FRAG_CLASS_ZONE:
                        fragment = new ClassZoneFragment();
                        break;
                }
                if (fragment != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt(ARG_CLAZZ_ID, clazzId);
                    fragment.setArguments(bundle);
                    fragmentManager.beginTransaction().add(R.id.acc_frag_container, fragment, tag).commitAllowingStateLoss();
                }
            }
        }
    }

    /**
     * Updates every tab's icon and label colour and shows only the matching fragment, each in a
     * separate transaction. An index outside 0 to 2 marks no tab as selected and leaves the title
     * unchanged.
     */
    private void showFragment(int index) {
        curFragIndex = index;
        for(Integer i: fragTagMap.keySet()) {
            // Each bar child is expected to be a ViewGroup with the icon at child 0 and the label
            // at child 1.
            ViewGroup group = (ViewGroup) bottomControlLayout.getChildAt(i);
            ImageView icon = (ImageView) group.getChildAt(0);
            TextView label = (TextView) group.getChildAt(1);

            icon.setSelected(index == i);
            label.setTextColor(index == i? Color.parseColor("#12B7F5"):Color.parseColor("#A0A0A0"));

            Fragment f = fragmentManager.findFragmentByTag(fragTagMap.get(i));
            // A fragment that cannot be found yet is skipped, but its tab visuals have already
            // been updated above.
            if (f == null) continue;
            if (index == i) {
                this.setTitle(titleMap.get(i));
                fragmentManager.beginTransaction().show(f).commitAllowingStateLoss();
            } else {
                fragmentManager.beginTransaction().hide(f).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Takes a View, matching the signature of an XML onClick handler. It maps the clicked view to
     * its index among the bar's direct children; any other view does nothing.
     */
    public void showFrag(View view) {
        for (int i=0; i< bottomControlLayout.getChildCount(); i++) {
            if (view == bottomControlLayout.getChildAt(i)) {
                showFragment(i);
                break;
            }
        }
    }
}
