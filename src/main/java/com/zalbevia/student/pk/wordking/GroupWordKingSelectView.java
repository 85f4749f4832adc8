/*
 * Shows the answer choices of one question in a vertical list and drives them through two phases.
 * While the question is open, tapping a choice records the local player's action in
 * GroupWordKingManager, plays a selection animation and may schedule the end of the topic. Once a
 * FinishQuestionEvent arrives for the shown question, every choice is rebound to show whether it
 * is correct and to slide in avatars of the teammates and opponents who picked it.
 * updateByQuestion must run first: it builds the items and the adapter, and the prompt and finish
 * paths do nothing until then. The isFinished and question fields are shared by the event handler,
 * binding, clicks and the prompt animation.
 */
package com.zalbevia.student.pk.wordking;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.blankj.utilcode.util.ConvertUtils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.manager.SoundManager;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.response.vo.QuestionSelection;
import com.zalbevia.student.response.vo.WordKingAction;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.view.RopeCircleImageView;
import com.zalbevia.student.view.SimpleRLDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class GroupWordKingSelectView extends FrameLayout {

    View rootView;
    Context context;
    /**
     * Index of the topic the current question belongs to. It is passed to the manager when
     * checking whether the topic is fully answered and when ending it.
     */
    int topicIndex;
    /**
     * Switches binding from the in-progress look to the result look and makes clicks no-ops. It is
     * reset to false on each updateByQuestion and set to true only by a matching finish event.
     */
    boolean isFinished;
    /**
     * The question currently shown. True/false correctness is read from its trueOrFalseData, so it
     * must be non-null for any true/false item that gets bound.
     */
    Question question;

    public GroupWordKingSelectView(Context context) {
        this(context, null);
    }

    public GroupWordKingSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is tied to attachment, so finish events are delivered only while the view
        // is in a window. The isRegistered check avoids EventBus throwing on a second register
        // when the view is attached again.
        EventBus bus = EventManager.GetInstance().getEventBus();
        if (!bus.isRegistered(this)) {
            bus.register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus bus = EventManager.GetInstance().getEventBus();
        bus.unregister(this);
    }

    // eventbus收到当前小题完成
    @Subscribe
    public void onQuestionFinish(GroupWordKingActivity.FinishQuestionEvent event) {
        // Events for other questions are ignored by comparing ids. Nothing happens before
        // updateByQuestion has created an adapter. A full rebind is what switches every row to the
        // finished layout.
        if(selectAdapter != null){
            if(question != null && question.id == event.questionId){
                isFinished = true;
                selectAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * One row of the list. Exactly one of questionSelection (for TYPE_SELECTION) or tfSelection
     * (for TYPE_TRUEFALSE) is filled, depending on type.
     */
    public static class SelectItem {
        public static final int TYPE_SELECTION = 0x01;
        public static final int TYPE_TRUEFALSE = 0x02;
        public int type;
        public int questionId;
        /**
         * Set only for TYPE_SELECTION items. Its text is shown, and its isAnswer and id are used
         * for correctness and for matching actions.
         */
        public QuestionSelection questionSelection;
        /**
         * Boxed and set only for TYPE_TRUEFALSE items. It is compared with equals against the
         * question's correct value and against a player's trueOrFalseSelection.
         */
        public Boolean tfSelection;


    }

    /**
     * Binds SelectItems to rows with three stacked areas. The top area shows the finished result,
     * the middle layout is the tappable choice, and the bottom area is shown after the local
     * player picks the row. Side rows hold the player avatars.
     */
    class SelectAdapter extends RecyclerView.Adapter<SelectAdapter.SelectViewHolder> {

        List<SelectItem> selectItemList;
        GroupWordKingManager wordKingManager;


        public SelectAdapter(List<SelectItem> selectItemList) {
            this.selectItemList = selectItemList;
            this.wordKingManager = GroupWordKingManager.getInstance();

        }

        @Override
        public SelectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_groupwordking_select, parent, false);
            SelectViewHolder viewHolder = new SelectViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull SelectViewHolder holder, int position) {
            // The item is stored on itemView so showPromptAnim can find it later, and on the
            // middle layout so the click listener can find it.
            SelectItem item = selectItemList.get(position);
            holder.itemView.setTag(item);


            // 重置
            holder.promptLottieView.cancelAnimation();
            // Cancelling the Lottie view fires its cancel listener from showPromptAnim, which also
            // hides it. Resetting here keeps a recycled holder from carrying a running prompt into
            // another row.
            holder.promptLottieView.setVisibility(View.GONE);
            holder.layout.setSelected(false);


            // 计算item是否为正确答案
            boolean correctSelection;
            // For example, with correctSelection false on a true/false question, the row showing
            // true is correct and the row showing false is not.
            if (item.type == SelectItem.TYPE_SELECTION) {
                correctSelection = item.questionSelection.isAnswer ? true : false;
            } else {
                correctSelection = question.trueOrFalseData.correctSelection.equals(item.tfSelection);
            }


            // 未完成,正常的处理普通状态的item
            if (!isFinished) {
                // While the question is open, other players' choices are not shown. Only the local
                // player's pick changes the row.
                updateDoingItem(holder, item);
                return;
            }


            // 开始处理完成小题的状态
            // 选择了此项的队友
            List<Pair<WordKingRole, WordKingAction>> selectPairs = new ArrayList<>();
            // Each role's action for this question is looked up by questionId. Roles with no
            // action, or who chose another item, are skipped by hasSelectItem.
            for (WordKingRole role : wordKingManager.getTeamMates()) {
                WordKingAction action = role.getSelectAction(item.questionId);
                if (hasSelectItem(action, item)) {
                    selectPairs.add(new Pair<>(role, action));
                }
            }

            // 选择了此项的对手
            List<Pair<WordKingRole, WordKingAction>> opponetSelectPairs = new ArrayList<>();
            for (WordKingRole role : wordKingManager.getOpponents()) {
                WordKingAction action = role.getSelectAction(item.questionId);
                if (hasSelectItem(action, item)) {
                    opponetSelectPairs.add(new Pair<>(role, action));
                }
            }

            // 按照作答用时(WordKingAction.actionTime)从长到短排序
            sortPairByActionTime(selectPairs);
            sortPairByActionTime(opponetSelectPairs);


            // 处理普通状态
            // 当且仅当 选择项没有人 且 不为正确答案,才能为普通状态
            boolean isNormalItem =
                    DataUtils.isListEmpty(selectPairs) &&
                            DataUtils.isListEmpty(opponetSelectPairs) &&
                            !correctSelection;

            // A row nobody picked that is not the answer keeps the plain in-progress look with the
            // top and bottom areas hidden. Any picked row, or the correct row, gets the result
            // layout.
            if (isNormalItem) {
                holder.topLayout.setVisibility(View.GONE);
                holder.bottomLayout.setVisibility(View.GONE);
                updateNormalDoingLayout(holder, item);
                return;
            }

            // 处理当前状态为完成的item
            updateFinishedItem(holder, item, selectPairs, opponetSelectPairs);
        }

        /**
         * Sorts in place and in descending order by negating the comparison. For example, actions
         * of 3000, 7000 and 5000 ms end up as 7000, 5000, 3000, so the slowest player's avatar
         * comes first in the row.
         */
        private void sortPairByActionTime(List<Pair<WordKingRole, WordKingAction>> pairs) {
            Collections.sort(pairs, (o1, o2) -> -Long.compare(o1.second.actionTime, o2.second.actionTime));
        }

        // 处理审题正在进行时的item状态
        private void updateDoingItem(SelectViewHolder holder, SelectItem selectItem) {
            // The bottom content is filled for every row, but bottomLayout is made visible only
            // for the row the local player picked.
            updateNormalDoingLayout(holder, selectItem);
            updateBottomDoingLayout(holder, selectItem);

            // 当前选中项, 并且播放相应动画
            WordKingAction meAction = wordKingManager.getMe().getSelectAction(selectItem.questionId);
            // This runs on every rebind while the question is open. After a click,
            // notifyDataSetChanged rebinds all rows, and only the chosen row plays the animation.
            if (hasSelectItem(meAction, selectItem)) {
                holder.bottomLayout.setVisibility(View.VISIBLE);

                // The middle layout fades to alpha 0 and shrinks to half size over 300 ms. The
                // bottom layout, made visible just above, then shows through.
                AnimatorSet animSet = new AnimatorSet();
                animSet.playTogether(
                        ObjectAnimator.ofFloat(holder.layout, "alpha", 1.0f, 0.0f),
                        ObjectAnimator.ofFloat(holder.layout, "scaleX", 1.0f, 0.5f),
                        ObjectAnimator.ofFloat(holder.layout, "scaleY", 1.0f, 0.5f)
                );
                animSet.setDuration(300);
                animSet.setInterpolator(new DecelerateInterpolator());

                // The whole row pulses 1.0 → 1.1 → 0.95 → 1.0 on both axes at the same time as the
                // fade.
                AnimatorSet selectedAnimSet = new AnimatorSet();
                selectedAnimSet.playTogether(
                        ObjectAnimator.ofFloat(holder.itemView, "scaleX", 1.0f, 1.1f, 0.95f, 1.0f),
                        ObjectAnimator.ofFloat(holder.itemView, "scaleY", 1.0f, 1.1f, 0.95f, 1.0f)
                );
                selectedAnimSet.setDuration(300);
                selectedAnimSet.setInterpolator(new AccelerateInterpolator());

                AnimatorSet playAnim = new AnimatorSet();
                playAnim.playTogether(animSet, selectedAnimSet);
                playAnim.start();
            }
        }

        // item状态为正常进行时的状态
        private void updateNormalDoingLayout(SelectViewHolder holder, SelectItem selectItem) {
            // Alpha and scale are restored because a recycled holder may still hold the faded,
            // half-size values left by the selection animation.
            holder.layout.setBackgroundResource(R.drawable.bg_select_doing);
            holder.layout.setVisibility(View.VISIBLE);
            holder.layout.setAlpha(1.0f);
            holder.layout.setScaleX(1.0f);
            holder.layout.setScaleY(1.0f);
            holder.layout.setSelected(false);
            // The click listener reads its SelectItem from this tag, so it must be set on every
            // bind before clicks can work.
            holder.layout.setTag(selectItem);

            holder.layout.setOnClickListener(clickListener);

            holder.leftPortraitLL.setVisibility(View.GONE);
            holder.rightPortraitLL.setVisibility(View.GONE);

            // Selection items show their text, and true/false items show one of the two unselected
            // true/false images depending on tfSelection.
            if (selectItem.type == SelectItem.TYPE_SELECTION) {
                holder.tfIV.setVisibility(View.GONE);

                holder.textView.setVisibility(View.VISIBLE);
                holder.textView.setTextColor(ContextCompat.getColor(context, R.color.black_d));
                holder.textView.setText(selectItem.questionSelection.text);
            } else {
                holder.textView.setVisibility(View.GONE);

                holder.tfIV.setVisibility(View.VISIBLE);
                holder.tfIV.setImageResource(selectItem.tfSelection ?
                        R.drawable.img_pkchoseright_n : R.drawable.img_pkchosewrong_n);
            }

        }

        // item状态为正常进行时下方的状态
        private void updateBottomDoingLayout(SelectViewHolder holder, SelectItem selectItem) {
            // Mirrors the middle layout's content in the bottom area, so the row keeps showing the
            // chosen answer after the middle layout is hidden or faded.
            holder.leftPortraitLL.setVisibility(View.GONE);
            holder.rightPortraitLL.setVisibility(View.GONE);

            if (selectItem.type == SelectItem.TYPE_SELECTION) {
                holder.bottomtfIV.setVisibility(View.GONE);

                holder.bottomTV.setVisibility(View.VISIBLE);
                holder.bottomTV.setTextColor(ContextCompat.getColor(context, R.color.black_d));
                holder.bottomTV.setText(selectItem.questionSelection.text);
            } else {
                holder.bottomTV.setVisibility(View.GONE);

                holder.bottomtfIV.setVisibility(View.VISIBLE);
                holder.bottomtfIV.setImageResource(selectItem.tfSelection ?
                        R.drawable.img_pkchoseright_n : R.drawable.img_pkchosewrong_n);
            }
        }

        // 当前小题已经完成时的 item 布局
        private void updateFinishedItem(
                SelectViewHolder holder,
                SelectItem selectItem,
                List<Pair<WordKingRole, WordKingAction>> selectPairs,
                List<Pair<WordKingRole, WordKingAction>> opponetSelectPairs) {

            // If the local player chose this row, the middle layout is hidden and the bottom area
            // shows the choice. Otherwise the normal choice stays visible beneath the result area.
            WordKingAction meAction = wordKingManager.getMe().getSelectAction(selectItem.questionId);
            if (hasSelectItem(meAction, selectItem)) {
                holder.layout.setVisibility(View.GONE);

                updateBottomDoingLayout(holder, selectItem);
            } else {
                updateNormalDoingLayout(holder, selectItem);
            }

            // 处理完成的item
            updateFinishedLayout(holder, selectItem);


            // 头像的动画
            AnimatorSet animSet = new AnimatorSet();
            List<Animator> animators = new ArrayList<>();

            // The top result area fades in from transparent and is made visible only when the fade
            // starts, so it does not flash at full opacity before that.
            Animator topFinishedAnim = ObjectAnimator.ofFloat(holder.topLayout, "alpha", 0.0f, 1.0f);
            topFinishedAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    holder.topLayout.setVisibility(View.VISIBLE);
                }
            });
            animators.add(topFinishedAnim);


            // 如果左边队友头像添加动画
            if (!DataUtils.isListEmpty(selectPairs)) {
                // Old avatars are removed first, because a rebind of a recycled row would
                // otherwise add a second set.
                holder.leftPortraitLL.removeAllViews();
                for (int j = 0; j < selectPairs.size(); j++) {

                    LinearLayout.LayoutParams params =
                            new LinearLayout.LayoutParams(
                                    ConvertUtils.dp2px(32),
                                    ConvertUtils.dp2px(32)
                            );
                    // Every avatar after the first overlaps its neighbour by half of its 32dp
                    // width.
                    if (j != 0) {
                        params.leftMargin = -ConvertUtils.dp2px(16);
                    }

                    Pair<WordKingRole, WordKingAction> rolePair = selectPairs.get(j);
                    RopeCircleImageView imageView = new RopeCircleImageView(context);
                    imageView.setOuterColor(Color.parseColor("#FF5F1A"));
                    imageView.setOuterWidthPx(ConvertUtils.dp2px(2));
                    imageView.setInnerColor(Color.WHITE);
                    imageView.setInnerWidthPx(ConvertUtils.dp2px(2));

                    ImageManager.GetInstance().displayPKPortrait(rolePair.first.getBattleCompetitor().competitor.portraitUrl, imageView.getImageView());
                    holder.leftPortraitLL.addView(imageView, params);
                }

                // The row starts shifted left by 16dp plus 16dp per avatar and slides back to 0.
                // For example, three teammates give a start of -64dp.
                int startValue = -(ConvertUtils.dp2px(16) + ConvertUtils.dp2px(16) * selectPairs.size());
                int endValue = 0;

                Animator leftPortAnim = ObjectAnimator.ofFloat(holder.leftPortraitLL, "translationX", startValue, endValue);
                leftPortAnim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        holder.leftPortraitLL.setVisibility(View.VISIBLE);
                    }
                });

                animators.add(leftPortAnim);
                // The alpha animation starts at 0.5 so the avatars fade up while they slide in.
                animators.add(ObjectAnimator.ofFloat(holder.leftPortraitLL, "alpha", 0.5f, 1.0f));
            }


            // 如果右边对手头像添加动画
            if (!DataUtils.isListEmpty(opponetSelectPairs)) {
                // Opponents go in the right-hand row, built like the teammate row but with a
                // different ring colour and negative right margins.
                holder.rightPortraitLL.removeAllViews();
                for (int i = 0; i < opponetSelectPairs.size(); i++) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ConvertUtils.dp2px(32),
                            ConvertUtils.dp2px(32)
                    );
                    if (i != 0) {
                        params.rightMargin = -ConvertUtils.dp2px(16);
                    }

                    Pair<WordKingRole, WordKingAction> rolePair = opponetSelectPairs.get(i);
                    RopeCircleImageView imageView = new RopeCircleImageView(context);
                    imageView.setOuterColor(Color.parseColor("#1F6CE5"));
                    imageView.setOuterWidthPx(ConvertUtils.dp2px(2));
                    imageView.setInnerColor(Color.WHITE);
                    imageView.setInnerWidthPx(ConvertUtils.dp2px(2));

                    ImageManager.GetInstance().displayPKPortrait(rolePair.first.getBattleCompetitor().competitor.portraitUrl, imageView.getImageView());
                    holder.rightPortraitLL.addView(imageView, params);
                }
                int endValue = 0;
                // Positive start offset, so opponents slide in from the right. For example, two
                // opponents start 48dp to the right.
                int startValue = ConvertUtils.dp2px(16) + ConvertUtils.dp2px(16) * opponetSelectPairs.size();

                Animator animator = ObjectAnimator.ofFloat(holder.rightPortraitLL, "translationX", startValue, endValue);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        holder.rightPortraitLL.setVisibility(View.VISIBLE);
                    }
                });
                animators.add(animator);
                animators.add(ObjectAnimator.ofFloat(holder.rightPortraitLL, "alpha", 0.5f, 1.0f));
            }

            // The top fade and any avatar slides run together for 500 ms with deceleration. A row
            // nobody picked, but which is correct, animates only the top area.
            animSet.playTogether(animators);
            animSet.setInterpolator(new DecelerateInterpolator());
            animSet.setDuration(500);
            animSet.start();

        }

        // 当item的状态为完成时的布局, 分别处理问答和是非题
        private void updateFinishedLayout(SelectViewHolder holder, SelectItem selectItem) {
            // The top area's selected state marks whether this row is the correct answer, using
            // the same rule as correctSelection in onBindViewHolder.
            holder.topLayout.setBackgroundResource(R.drawable.bg_select_finished);
            if (selectItem.type == SelectItem.TYPE_SELECTION) {
                holder.topIV.setVisibility(View.GONE);

                holder.topTV.setVisibility(View.VISIBLE);
                holder.topTV.setTextColor(ContextCompat.getColor(context, R.color.white));
                holder.topTV.setText(selectItem.questionSelection.text);

                holder.topLayout.setSelected(selectItem.questionSelection.isAnswer);
            } else {
                holder.topTV.setVisibility(View.GONE);

                holder.topIV.setVisibility(View.VISIBLE);
                holder.topIV.setImageResource(selectItem.tfSelection ?
                        R.drawable.img_pkchoseright_s : R.drawable.img_pkchosewrong_s);

                // True/false rows use the selected-style images here, unlike the in-progress
                // images in the middle and bottom areas.
                holder.topLayout.setSelected(question.trueOrFalseData.correctSelection.equals(selectItem.tfSelection));
            }
        }

        /**
         * A null action means the role has not answered, which counts as not choosing this item.
         * For selections, only the first id in selectionIds is compared. An empty or null list, or
         * an action with a mismatched kind, returns false.
         */
        private boolean hasSelectItem(WordKingAction action, SelectItem selectItem) {
            if (action == null) {
                return false;
            }
            if (selectItem.type == SelectItem.TYPE_SELECTION
                    && action.selectionIds != null
                    && action.selectionIds.size() > 0) {

                return selectItem.questionSelection.id.equals(action.selectionIds.get(0));
            } else if (selectItem.type == SelectItem.TYPE_TRUEFALSE
                    && action.trueOrFalseSelection != null) {
                return selectItem.tfSelection.equals(action.trueOrFalseSelection);
            }

            return false;
        }

        @Override
        public int getItemCount() {
            return selectItemList.size();
        }

        /**
         * Handles taps on the middle layout. Each player may record one action per question, and
         * taps after the question has finished are ignored.
         */
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFinished) {
                    // 已经完成了此题
                    return;
                }
                if (v.getTag() == null) {
                    return;
                }
                // The tag is the SelectItem stored by updateNormalDoingLayout, and its questionId
                // picks which of the player's actions to check.
                GroupWordKingSelectView.SelectItem selectItem = (GroupWordKingSelectView.SelectItem) v.getTag();
                WordKingAction meAction = wordKingManager.getMe().getSelectAction(selectItem.questionId);
                // Any existing action blocks the tap, whether it chose this item or another one,
                // so a second tap cannot change the answer.
                if (meAction != null) {
                    // 此题已选择(包括本选项,其他选项)
                    return;
                }

                // 添加选择动作
                WordKingAction action = new WordKingAction();
                action.questionId = selectItem.questionId;
                // Time is measured from the manager's round countdown start. For example, a tap
                // 4200 ms after that start records 4200.
                action.actionTime = System.currentTimeMillis() - wordKingManager.getCurRoundStartCountDownTime();

                // A time of 10000 ms or more is replaced by a random value between 9750 and 9950
                // ms. For example, a tap at 12000 ms is stored as about 9800.
                if (action.actionTime >= 10000) {
                    // 用时达到10s时,改为10s内的随机用时
                    action.actionTime = (long) (9950 - Math.random() * 200);
                }

                if (selectItem.type == SelectItem.TYPE_SELECTION) {
                    // 选择题
                    action.selectionIds = Arrays.asList(selectItem.questionSelection.id);
                } else {
                    // 是非题
                    action.trueOrFalseSelection = selectItem.tfSelection;
                }

                // The action must be stored before the all-answered check below, or that check
                // would not count this answer.
                wordKingManager.addMeAction(action);

                // 审题已全部完成,延时两秒结束本轮
                if (wordKingManager.isTopicAllAnswered(topicIndex)) {
                    // The topic is finished 2 seconds later on the clicked view's handler, which
                    // leaves time for the selection animation and sound.
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            wordKingManager.finishTopic(topicIndex);
                        }
                    }, 2000);
                }

                SoundManager.getInstance(context).playSound(13);

                // A full rebind lets updateDoingItem see the new action and play the selection
                // animation on the chosen row.
                notifyDataSetChanged();
            }

        };


        /**
         * Holds the three stacked areas of a row and the two avatar rows, all looked up once from
         * item_groupwordking_select.
         */
        public class SelectViewHolder extends RecyclerView.ViewHolder {

            public View topLayout;
            public TextView topTV;
            public ImageView topIV;

            public View bottomLayout;
            public TextView bottomTV;
            public ImageView bottomtfIV;

            public View layout;
            public TextView textView;
            public ImageView tfIV;
            public LottieAnimationView promptLottieView;
            public LinearLayout leftPortraitLL;
            public LinearLayout rightPortraitLL;


            public SelectViewHolder(@NonNull View itemView) {
                super(itemView);
                bottomLayout = itemView.findViewById(R.id.iws_bottom_layout);
                bottomTV = itemView.findViewById(R.id.iws_bottom_text);
                bottomtfIV = itemView.findViewById(R.id.iws_bottom_tfImg);

                layout = itemView.findViewById(R.id.iws_layout);
                textView = itemView.findViewById(R.id.iws_text);
                tfIV = itemView.findViewById(R.id.iws_tfImg);
                promptLottieView = itemView.findViewById(R.id.iws_prompt_anim);
                leftPortraitLL = itemView.findViewById(R.id.iws_left_portrait_ll);
                rightPortraitLL = itemView.findViewById(R.id.iws_right_portrait_ll);

                topLayout = itemView.findViewById(R.id.iws_top_layout);
                topTV = itemView.findViewById(R.id.iws_top_text);
                topIV = itemView.findViewById(R.id.iws_top_tfImg);
            }

        }
    }

    /**
     * Created and configured in initView. A new adapter is set on it for every question.
     */
    RecyclerView recyclerView;

    private void initView() {
        // Inflates into this FrameLayout itself, so the layout's views become direct content of
        // this view.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_wordking_select, this);
        recyclerView = rootView.findViewById(R.id.vws_rv);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(new SimpleRLDecoration(context, 0, 18, 0, 0, false));
        recyclerView.setLayoutManager(llm);

    }


    /**
     * Does nothing until updateByQuestion has set both the adapter and the question.
     */
    public void invokePrompt(){
        if(selectAdapter != null && question != null){
            showPromptAnim();
        }
    }

    private void showPromptAnim() {

        // Only the rows currently laid out as children are visited, so a correct row that is not
        // laid out gets no prompt.
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        Log.d("sssssssssssssss", "layoutManager child count: " + lm.getChildCount());
        for(int i = 0 ; i <  lm.getChildCount();i++){
            View view = lm.getChildAt(i);
            if (view == null) {
                Log.d("sssssssssssssss", "no Child,QuestionId" + question.id);
                continue;
            }
            // The SelectItem comes from the itemView tag set in onBindViewHolder, and rows that
            // have not been bound are skipped.
            SelectAdapter.SelectViewHolder holder = (SelectAdapter.SelectViewHolder) recyclerView.getChildViewHolder(view);
            if (holder == null || holder.itemView == null || holder.itemView.getTag() == null) {
                Log.d("sssssssssssssss", "no viewholder,QuestionId" + question.id);
                continue;
            }

            SelectItem selectItem = (SelectItem) holder.itemView.getTag();

            // 计算item是否为正确答案
            boolean isCorrect = selectItem.type == SelectItem.TYPE_SELECTION
                    ? selectItem.questionSelection.isAnswer
                    : question.trueOrFalseData.correctSelection.equals(selectItem.tfSelection);

            // Only rows holding the correct answer get the prompt. With one correct selection,
            // exactly one row animates.
            if(!isCorrect){
                continue;
            }

            // The middle layout is marked selected while the hint plays. The end listener below
            // clears it again.
            holder.layout.setSelected(true);
            holder.promptLottieView.setVisibility(View.VISIBLE);
            // Listeners from earlier prompts on this recycled Lottie view are removed, so they do
            // not pile up and run together.
            holder.promptLottieView.removeAllAnimatorListeners();
            // A repeat count of 1 plays the animation twice before it ends.
            holder.promptLottieView.setRepeatCount(1);
            holder.promptLottieView.playAnimation();
            Log.d("sssssssssssssss", "lottieView play"+System.currentTimeMillis());


            holder.promptLottieView.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    // Cancelling, for example from the reset in onBindViewHolder, clears the
                    // prompt the same way a normal end does.
                    onAnimationEnd(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    Log.d("sssssssssssssss", "lottieView gone"+System.currentTimeMillis());
                    holder.promptLottieView.setVisibility(View.GONE);
                    holder.layout.setSelected(false);
                }
            });
        }
    }


    /**
     * Type 0x08 produces two true/false rows, true first and then false. Type 0x05 produces one
     * selection row per entry in question order. Any other type gives an empty list, and so an
     * empty list on screen.
     */
    private List<SelectItem> generateSelectItemsByQuestion(Question question) {
        List<SelectItem> items = new ArrayList<>();
        if (question.type == 0x08) {
            SelectItem itemA = new SelectItem();
            itemA.questionId = question.id;
            itemA.type = SelectItem.TYPE_TRUEFALSE;
            itemA.tfSelection = true;
            items.add(itemA);

            SelectItem itemB = new SelectItem();
            itemB.questionId = question.id;
            itemB.type = SelectItem.TYPE_TRUEFALSE;
            itemB.tfSelection = false;
            items.add(itemB);
        } else if (question.type == 0x05) {
            // Each item keeps a reference to its QuestionSelection, whose id is later matched
            // against players' selectionIds.
            for (QuestionSelection qs : question.questionSelections.selections) {
                SelectItem selectItem = new SelectItem();
                selectItem.questionId = question.id;
                selectItem.type = SelectItem.TYPE_SELECTION;
                selectItem.questionSelection = qs;

                items.add(selectItem);
            }
        }
        return items;
    }

    /**
     * Null until the first updateByQuestion. invokePrompt and the finish event check it before
     * doing anything.
     */
    SelectAdapter selectAdapter;

    public void updateByQuestion(Question question, int topicIndex) {
        this.question = question;
        this.topicIndex = topicIndex;
        // The new question starts unfinished, so the old question's finished state is not carried
        // over to it.
        isFinished = false;
        // A fresh adapter per question drops all rows of the previous question. Each SelectAdapter
        // fetches the GroupWordKingManager singleton when it is created.
        selectAdapter = new SelectAdapter(generateSelectItemsByQuestion(question));
        recyclerView.setAdapter(selectAdapter);
    }
}
