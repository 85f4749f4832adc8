/*
 * Shows the current season's PK ranking: a header card for the signed-in student, read from saved
 * preferences, and a pull-to-refresh list of ranked students loaded page by page. refreshRankData
 * fetches page 1, replaces studentList and stores the response. That response's totalCount later
 * decides whether getMoreRankData may fetch further pages, which it appends. The adapter reads the
 * same studentList the activity fills, so each change is followed by notifyDataSetChanged. A hint
 * layout covers the screen when the ranking is empty or the first load fails, and its image acts
 * as the button. Background sound pauses and resumes with the activity lifecycle.
 */
package com.zalbevia.student.pk.ranklist;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.activity.PkWebViewActivity;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.manager.SoundManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.PKRankListResponse;
import com.zalbevia.student.response.vo.arena.ArenaStudent;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.student.view.OverlayImageView;
import com.zalbevia.student.view.pulllistview.PullListView;
import com.zalbevia.student.view.pulllistview.PullListViewUtils;

import java.util.ArrayList;
import java.util.List;

public class PKRankListActivity  extends BaseActivity {

    private SoundManager soundManager;

    /**
     * The signed-in student, loaded from preferences in onCreate. initView and the adapter both
     * read its fields, so it must be present before either runs.
     */
    ArenaStudent studentMe;

    View hintLayout;
    ImageView hintIV;

    PullListView pullListView;
    View tipLayout;
    TextView tipTV,descriptionTV;
    View rightArrowView;

    List<ArenaStudent> studentList;
    PKRankListAdapter pkRankListAdapter;

    /**
     * The last successful non-empty first-page response. It stays null until one arrives.
     * onFailure uses it to tell a first-load failure from a later refresh failure, and requestMore
     * uses its totalCount as the end of the list.
     */
    PKRankListResponse pkRankListResponse;

    /**
     * Rows per request. getMoreRankData also uses it to turn the current row count into a page
     * number.
     */
    private final int PAGE_SIZE = 15;
    /**
     * Launches this screen with no extras, since all its data is fetched here.
     */
    public static void Start(Context context){
        Intent intent = new Intent(context, PKRankListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pk_ranklist);
        soundManager = SoundManager.getInstance(this);
        this.studentMe = (ArenaStudent) DataUtils.GetPreferenceObject(mActivity, "com_tiantian_student", "PK_STUDENT_INFO", ArenaStudent.class);
        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        soundManager.resumeBackground();
    }

    @Override
    protected void onPause() {
        super.onPause();
        soundManager.pauseBackground();
    }

    private void initView() {

        findViewById(R.id.apr_backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.playSound(2);
                finish();
            }
        });
        // Opens the reward rules page in the in-app web view, titled with a string resource.
        findViewById(R.id.apr_rewardRuleBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.playSound(2);
                PkWebViewActivity.Start(PKRankListActivity.this, "http://www.learnsite.example/web/student/rewardrule.html", Utils.getApp().getString(R.string.st_string_id1224));
            }
        });

        final OverlayImageView portraitView = (OverlayImageView)findViewById(R.id.apr_portrait);
        TextView nameTV = (TextView)findViewById(R.id.apr_name);
        TextView addressTV = (TextView)findViewById(R.id.apr_address);
        TextView ageTV = (TextView)findViewById(R.id.apr_age);
        TextView pkPointTV = (TextView)findViewById(R.id.apr_pk_point);

        // Portrait layers: the inner view gets the photo, and the outer, level and equip views get
        // the frame and plate images resolved from the student.
        ImageManager.GetInstance().displayPKPortrait(this.studentMe.portraitUrl,portraitView.getInnerView());
        ImageManager.GetInstance().displayGlideImage(mActivity,this.studentMe.resolvePortraitFrame().levelFrameImageUrl,portraitView.getOuterView());
        ImageManager.GetInstance().displayGlideImage(mActivity,this.studentMe.resolvePortraitFrame().levelPlateImageUrl,portraitView.getLevelView());
        ImageManager.GetInstance().displayGlideImage(mActivity,this.studentMe.resolvePortraitFrame().equipFrameImageUrl,portraitView.getEquipView());

        nameTV.setText(this.studentMe.name);
        addressTV.setText(this.studentMe.resolveCity());
        ageTV.setText(this.studentMe.resolveAgeStr());
        pkPointTV.setText(this.studentMe.rankPoint+"");

        this.tipLayout = findViewById(R.id.apr_tipLayout);
        this.tipTV=(TextView)findViewById(R.id.apr_tip);

        descriptionTV=(TextView)findViewById(R.id.apr_description);
        rightArrowView = findViewById(R.id.apr_arrowView);

        hintIV=(ImageView)findViewById(R.id.apr_hintImg);
        hintLayout = findViewById(R.id.apr_hintLayout);


        this.pullListView=(PullListView)findViewById(R.id.apr_pulllistview);
        PullListViewUtils.InitPullListViewLottieAnim(this,pullListView, R.color.full_trans,R.color.full_trans,R.color.white,R.color.white);
        pullListView.setRefreshListener(new PullListView.RefreshListener() {
            @Override
            public void requestRefresh() {
                refreshRankData();
            }
        });
        // Compares the rows loaded so far with the server's totalCount. Once every row is loaded,
        // it shows a notice, flags the list as having no more, and ends the pending load.
        pullListView.setMoreListener(new PullListView.MoreListener() {
            @Override
            public void requestMore() {
                if(pkRankListResponse!=null && pkRankListAdapter.getCount()<pkRankListResponse.totalCount){
                    // 可以更新
                    getMoreRankData();
                }else{
                    showText(Utils.getApp().getString(R.string.st_string_id105));
                    pullListView.setNoMore(true);
                    pullListView.successMore();
                }
            }
        });
        // The adapter keeps this list reference, so the activity edits the list in place rather
        // than replacing it.
        this.studentList=new ArrayList<>();
        pkRankListAdapter=new PKRankListAdapter(mActivity,R.layout.item_pk_ranklist,studentList);
        pullListView.setAdapter(pkRankListAdapter);

        // The first load shows the full-screen loader; later refreshes come from the pull gesture.
        showPKLoading();
        refreshRankData();
    }

    private void refreshRankData(){
        // Hides any empty-list or network hint before requesting again.
        hideHint();
        this.networkManager.getCurSeasonRankList(1, PAGE_SIZE, new RequestListener<PKRankListResponse>() {
            @Override
            public void onSuccess(PKRankListResponse pkRankListResponse) {

                hidePKLoading();
                pullListView.successRefresh();

                // Empty ranking: clear the rows, hide the rank tip and the description, and show
                // the empty-list image, which closes the screen when tapped. The stored response
                // is not updated in this branch.
                if(pkRankListResponse.totalCount==0){
                    // 排行为空
                    studentList.clear();
                    pkRankListAdapter.notifyDataSetChanged();
                    tipLayout.setVisibility(View.INVISIBLE);
                    descriptionTV.setVisibility(View.INVISIBLE);
                    showHint(R.drawable.img_nonelist, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            soundManager.playSound(2);
                            finish();
                        }
                    });
                }else{
                    studentList.clear();
                    studentList.addAll(pkRankListResponse.students);
                    // Saved so requestMore can compare the rows loaded with totalCount.
                    PKRankListActivity.this.pkRankListResponse=pkRankListResponse;
                    pkRankListAdapter.notifyDataSetChanged();
                    tipLayout.setVisibility(View.VISIBLE);
                    descriptionTV.setVisibility(View.VISIBLE);

                    // Width available for the tip text: screen width minus 10 px and 88 dp. For
                    // example, a 1080 px screen at 3x density gives 1080 - 10 - 264 = 806 px.
                    int maxWidth = ScreenUtils.getScreenWidth()-10-ViewUtils.dp2px(PKRankListActivity.this,88);
                    // The student has no rank: the tip uses the other background, shows the arrow,
                    // loses another 24 dp of width (806 - 72 = 734 px in the example above), and
                    // closes the screen when tapped.
                    if(pkRankListResponse.studentRank==null){
                        tipLayout.setBackgroundResource(R.drawable.img_rankinglist_2);
                        maxWidth -= ViewUtils.dp2px(PKRankListActivity.this,24);
                        rightArrowView.setVisibility(View.VISIBLE);
                        tipTV.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                soundManager.playSound(2);
                                finish();
                            }
                        });
                    }else{
                        tipLayout.setBackgroundResource(R.drawable.img_rankinglist_1);;
                        rightArrowView.setVisibility(View.GONE);
                        // The student is ranked: no arrow, and the tip text no longer responds to
                        // taps.
                        tipTV.setClickable(false);
                    }
                    String text = getTextByRank(pkRankListResponse.studentRank);
                    // The size is chosen from the final text before it is set, so the tip fits
                    // within maxWidth.
                    tipTV.setTextSize(getAdaptTextSize(text,maxWidth));
                    tipTV.setText(text);
                }
            }

            // Measures the text in bold from 14 sp downward and returns the first size whose
            // bounds fit maxWidth. If even 1 sp is too wide, it returns 14.
            private int getAdaptTextSize(String text, int maxWidth){
                Paint p = new Paint();
                Rect bounds = new Rect();
                p.setTypeface(Typeface.DEFAULT_BOLD);
                for(int i=14;i>0;i--){
                    // The candidate is converted to pixels because Paint measures in pixels, while
                    // the returned value is in sp, the default unit of TextView.setTextSize.
                    p.setTextSize(ConvertUtils.sp2px(i));
                    p.getTextBounds(text,0,text.length(),bounds);
                    if(bounds.width()<=maxWidth){
                        return i;
                    }
                }
                return 14;
            }

            @Override
            public void onFailure(BaseException exception, Throwable rawException) {
                hidePKLoading();

                pullListView.failRefresh();
                networkManager.handleNetworkFailure(exception, rawException);

                // This reads the activity field, not a callback argument, so null means no
                // non-empty first page has loaded yet. Only in that case does the network-error
                // image cover the screen, and tapping it retries.
                if(pkRankListResponse==null) {

                    // 如果是第一次就失败了
                    showHint(R.drawable.img_arenanonenet, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            soundManager.playSound(2);
                            refreshRankData();
                        }
                    });
                }
            }
        });
    }

    /**
     * Maps the rank to tip text. Null has its own message. Ranks above 100 fall into bands: over
     * 100000, over 10000, over 1000 and over 100. Ranks 4 to 100 have the number formatted into
     * the text, and ranks 1, 2 and 3 each have their own line. Anything else, 0 or below, gets the
     * last message. For example, 57 gives the formatted text with 57, and 1500 gives the over-1000
     * band.
     */
    private String getTextByRank(Long rank){
        if(rank==null) return Utils.getApp().getString(R.string.st_string_id1279);
        if(rank>100000) return Utils.getApp().getString(R.string.st_string_id1280);
        if(rank>10000) return Utils.getApp().getString(R.string.st_string_id1281);
        if(rank>1000) return Utils.getApp().getString(R.string.st_string_id1282);
        if(rank>100) return Utils.getApp().getString(R.string.st_string_id1283);
        if(rank>3) return String.format(Utils.getApp().getString(R.string.st_string_id1284),rank);
        if(rank==3) return Utils.getApp().getString(R.string.st_string_id1286);
        if(rank==2) return Utils.getApp().getString(R.string.st_string_id1287);
        if(rank==1) return Utils.getApp().getString(R.string.st_string_id1288);
        return Utils.getApp().getString(R.string.st_string_id1289);
    }

    private void getMoreRankData(){
        // The next page comes from the rows already held. For example, 15 rows gives page 2 and 30
        // rows gives page 3.
        int page = pkRankListAdapter.getCount()/PAGE_SIZE+1;
        this.networkManager.getCurSeasonRankList(page, PAGE_SIZE, new RequestListener<PKRankListResponse>() {
            @Override
            public void onSuccess(PKRankListResponse pkRankListResponse) {
                pullListView.successMore();
                // Appends without clearing, so rows build up across pages until the next refresh.
                studentList.addAll(pkRankListResponse.students);
                pkRankListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(BaseException exception, Throwable rawException) {
                // Failure only ends the load-more state; the rows already shown stay.
                pullListView.failMore();
                networkManager.handleNetworkFailure(exception, rawException);
            }
        });
    }


    /**
     * Binds ArenaStudent rows. The top three get their own card, a medal and a repeating Lottie
     * animation; the others get a plain card with a 1-based number. The signed-in student's row
     * also shows a ring.
     */
    class PKRankListAdapter extends BaseAdapter {
        private Context context;
        private List<ArenaStudent> arenaStudentList;
        private int layoutId;


        public PKRankListAdapter(Context context,int layoutId,List<ArenaStudent> arenaStudentList) {
            this.context = context;
            this.arenaStudentList = arenaStudentList;
            this.layoutId = layoutId;
        }

        /**
         * Plays the animation now and schedules itself to run again after gap ms, forming a loop.
         * The scheduled runnable is kept in the view's tag, so each call first removes the repeat
         * scheduled by the call before it.
         */
        private void playAnimByGap(final LottieAnimationView lottieAnimationView, final long gap){
            lottieAnimationView.cancelAnimation();
            lottieAnimationView.playAnimation();
            if(lottieAnimationView.getTag()!=null)
                lottieAnimationView.removeCallbacks((Runnable)lottieAnimationView.getTag());
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    playAnimByGap(lottieAnimationView,gap);
                }
            };
            lottieAnimationView.postDelayed(r,gap);
            lottieAnimationView.setTag(r);
        }

        @Override
        public int getCount(){
            // A null list counts as zero rows, and getItem returns null in that case.
            return arenaStudentList == null ? 0 : arenaStudentList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return arenaStudentList == null ? null : arenaStudentList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent){
            ViewHolder holder;
            // New row: inflate the layout and cache its child views in a holder stored as the
            // view's tag. Recycled rows reuse that holder instead of looking the views up again.
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(layoutId, null);
                holder.iprPortrait = (OverlayImageView) convertView.findViewById(R.id.ipr_portrait);
                holder.iprName = (TextView) convertView.findViewById(R.id.ipr_name);
                holder.iprAddress = (TextView) convertView.findViewById(R.id.ipr_address);
                holder.iprAge = (TextView) convertView.findViewById(R.id.ipr_age);
                holder.iprPkPoint = (TextView) convertView.findViewById(R.id.ipr_pk_point);

                holder.root = (View) convertView.findViewById(R.id.root);
                holder.iprIndexText = (TextView) convertView.findViewById(R.id.ipr_index_text);
                holder.iprIndexImgLayout = convertView.findViewById(R.id.ipr_index_imgLayout);
                holder.iprIndexAnim = (LottieAnimationView)convertView.findViewById(R.id.ipr_index_anim);
                holder.iprIndexImg = (ImageView)convertView.findViewById(R.id.ipr_index_img);

                holder.iprMeRing = (ImageView)convertView.findViewById(R.id.ipr_me_ring);

                convertView.setTag(holder);
            }
            else{
                // 取出holder 并且设置相关属性
                holder =(ViewHolder)convertView.getTag();
            }
            // Recycled views keep the state of the row they last showed, so the branches below set
            // visibility, background and images explicitly.
            ArenaStudent student = arenaStudentList.get(position);

            final OverlayImageView portraitView = holder.iprPortrait;
            ImageManager.GetInstance().displayPKPortrait(student.portraitUrl,portraitView.getInnerView());
            ImageManager.GetInstance().displayGlideImage(mActivity,student.resolvePortraitFrame().levelFrameImageUrl,portraitView.getOuterView());
            ImageManager.GetInstance().displayGlideImage(mActivity,student.resolvePortraitFrame().levelPlateImageUrl,portraitView.getLevelView());
            ImageManager.GetInstance().displayGlideImage(mActivity,student.resolvePortraitFrame().equipFrameImageUrl,portraitView.getEquipView());

            holder.iprName.setText(student.name);
            holder.iprAddress.setText(student.resolveCity());
            holder.iprAge.setText(student.resolveAgeStr());
            holder.iprPkPoint.setText(student.rankPoint+"");

            // Position is the 0-based list index, so the shown number is position + 1; for
            // example, index 3 shows 4.
            if(position>=3){
                holder.root.setBackgroundResource(R.drawable.img_rankingcard_4);
                holder.iprIndexText.setVisibility(View.VISIBLE);
                holder.iprIndexImgLayout.setVisibility(View.GONE);
                holder.iprIndexText.setText((position+1)+"");
            }else{
                holder.iprIndexText.setVisibility(View.GONE);
                holder.iprIndexImgLayout.setVisibility(View.VISIBLE);
                final LottieAnimationView lottieAnimationView = holder.iprIndexAnim;
                // Stops the current animation and the repeat queued from the view's previous row
                // before starting a fresh cycle: the first play after 1000 ms, then every 5000 ms.
                lottieAnimationView.cancelAnimation();
                if(lottieAnimationView.getTag()!=null)
                    lottieAnimationView.removeCallbacks((Runnable)lottieAnimationView.getTag());
                lottieAnimationView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final long gap = 5000;
                        playAnimByGap(lottieAnimationView,gap);
                    }
                },1000);


                if(position==2){
                    holder.root.setBackgroundResource(R.drawable.img_rankingcard_3);
                    holder.iprIndexImg.setImageResource(R.drawable.ic_medal_3);
                } else if(position==1){
                    holder.root.setBackgroundResource(R.drawable.img_rankingcard_2);
                    holder.iprIndexImg.setImageResource(R.drawable.ic_medal_2);
                }else if(position==0){
                    holder.root.setBackgroundResource(R.drawable.img_rankingcard_1);
                    holder.iprIndexImg.setImageResource(R.drawable.ic_medal_1);
                }

            }


            // The ring marks the row whose id equals the signed-in student's id.
            if(studentMe.id == student.id){
                holder.iprMeRing.setVisibility(View.VISIBLE);
            }else{
                holder.iprMeRing.setVisibility(View.GONE);
            }


            return convertView;
        }

        /**
         * Holds one row's child views so recycled rows skip the lookups.
         */
        class ViewHolder {
            OverlayImageView iprPortrait;
            TextView iprName;
            TextView iprAddress;
            TextView iprAge;
            TextView iprPkPoint;

            View root;
            TextView iprIndexText;
            View iprIndexImgLayout;
            LottieAnimationView iprIndexAnim;
            ImageView iprIndexImg;

            ImageView iprMeRing;
        }

    }


    /**
     * Shows the hint overlay with the given image; that image's click listener is the action the
     * hint offers.
     */
    private void showHint(int drawableRes,View.OnClickListener listener){
        hintLayout.setVisibility(View.VISIBLE);
        hintIV.setImageResource(drawableRes);
        hintIV.setOnClickListener(listener);
    }

    private void hideHint(){
        hintLayout.setVisibility(View.GONE);
    }


}
