/*
 * Shows one question's answer choices as a vertical list for a two-player word PK round, records
 * the local player's single pick, and animates the reveal once the question is scored. Nothing
 * happens until updateByQuestion supplies the question and builds the list; before that, both bus
 * handlers ignore events because selectAdapter and question are still null. While attached, the
 * view listens on an EventBus: a finish event for its question flips every row to the result
 * panels, and a prompt event plays a Lottie hint on the correct row. Picks, both players' actions
 * and the round start time all live in the shared WordKingManager singleton. Each bind reads
 * isFinished and those actions afresh, so notifyDataSetChanged is how any state change is redrawn.
 */
package com.zalbevia.student.pk.wordking;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.zalbevia.student.R;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.manager.SoundManager;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.response.vo.QuestionSelection;
import com.zalbevia.student.response.vo.WordKingAction;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.student.view.SimpleRLDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WordKingSelectView extends FrameLayout {
    Context context;
    View rootView;
    RecyclerView recyclerView;
    Question question;
    /**
     * Index of the topic this question belongs to; the click handler passes it to the manager's
     * isTopicAllAnswered and finishTopic.
     */
    int topicIndex;
    SelectAdapter selectAdapter;
    /**
     * Reset to false by updateByQuestion and set true only by a finish event whose id matches; it
     * blocks further clicks and makes onBindViewHolder pick the result layout instead of the
     * answering layout.
     */
    boolean isFinished;

    public WordKingSelectView(Context context) {
        // Passes null attrs so both construction paths inflate the layout through the same
        // initView call.
        this(context, null);
    }


    public WordKingSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    @Override
    protected void onAttachedToWindow() {
        // Registration happens on every attach, so the isRegistered check keeps a re-attach from
        // registering twice, which greenrobot EventBus rejects with an exception.
        super.onAttachedToWindow();
        EventBus eventBus = EventManager.GetInstance().getEventBus();
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering on detach stops a view that has left the screen from reacting to later
        // finish or prompt events.
        EventManager.GetInstance().getEventBus().unregister(this);
    }

    @Subscribe
    public void onQuestionFinish(PKWordKingActivity.FinishQuestionEvent event) {
        // Matching on question id lets several instances share one bus while only the view showing
        // that question reacts; the full rebind then sends every row through the finished branch
        // of onBindViewHolder.
        if (selectAdapter != null && question != null && question.id == event.questionId) {
            isFinished = true;
            selectAdapter.notifyDataSetChanged();
        }
    }

    /*
     *
     * 防止 recycler 滑动后view 重用，提示动画不显示在正确的选项中，
     *  直接遍历子view 处理
     * **/
    @Subscribe
    public void onPromptInvoke(PKWordKingActivity.QuestionPromptEvent event) {
        Log.d("sssssssssssssss", "recieve eventQuestionId: " + event.questionId + "--questionID: " + (question == null ? "null" : String.valueOf(question.id)));
        // Same id filter as the finish handler; a prompt that arrives before updateByQuestion has
        // run is dropped here.
        if (selectAdapter != null && question != null && question.id == event.questionId) {
            Log.d("sssssssssssssss", "showProrAnim,QuestionId" + question.id);
            showPromptAnim();
        }
    }

    private void initView() {
        // Passing this as the root attaches the inflated layout directly into this FrameLayout, so
        // rootView is this view itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_wordking_select, this);
        recyclerView = rootView.findViewById(R.id.vws_rv);
    }

    private void showPromptAnim() {
        // Only rows currently laid out are children of the layout manager, so a correct choice
        // scrolled out of view gets no hint.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        Log.d("sssssssssssssss", "layoutManager child count: " + layoutManager.getChildCount());
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View itemView = layoutManager.getChildAt(i);
            if (itemView == null) {
                Log.d("sssssssssssssss", "no Child,QuestionId" + question.id);
            } else {
                // The cast relies on this RecyclerView holding only SelectAdapter rows.
                SelectAdapter.SelectViewHolder viewHolder = (SelectAdapter.SelectViewHolder) recyclerView.getChildViewHolder(itemView);
                // The tag is set in onBindViewHolder, so a row without one has not been bound yet
                // and cannot be judged.
                if (viewHolder == null || viewHolder.itemView == null || viewHolder.itemView.getTag() == null) {
                    Log.d("sssssssssssssss", "no viewholder,QuestionId" + question.id);
                    continue;
                }
                SelectItem selectItem = (SelectItem) viewHolder.itemView.getTag();
                // Same rule as onBindViewHolder: choice rows use the isAnswer flag, and true/false
                // rows compare their Boolean with correctSelection. For example, if
                // correctSelection is false, only the false row matches.
                boolean isAnswerItem = selectItem.type == SelectItem.TYPE_SELECTION ? selectItem.questionSelection.isAnswer : question.trueOrFalseData.correctSelection.equals(selectItem.tfSelection);
                if (isAnswerItem) {
                    viewHolder.layout.setSelected(true);
                    viewHolder.promptLottieView.setVisibility(View.VISIBLE);
                    // Listeners are cleared before one is added, so repeated prompts on a reused
                    // row never stack several cleanup callbacks.
                    viewHolder.promptLottieView.removeAllAnimatorListeners();
                    // A repeat count of 1 plays the hint twice before the end callback fires.
                    viewHolder.promptLottieView.setRepeatCount(1);
                    viewHolder.promptLottieView.playAnimation();
                    Log.d("sssssssssssssss", "lottieView play" + System.currentTimeMillis());
                    viewHolder.promptLottieView.addAnimatorListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            Log.d("sssssssssssssss", "lottieView gone" + System.currentTimeMillis());
                            viewHolder.promptLottieView.setVisibility(View.GONE);
                            viewHolder.layout.setSelected(false);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            // Cancellation runs the same cleanup, so cancelAnimation in
                            // onBindViewHolder also hides the hint and clears the highlight.
                            onAnimationEnd(animation);
                        }
                    });
                }

            }
        }
    }

    public void updateByQuestion(Question question, int topicIndex) {
        // A new adapter is created on every call, and isFinished is reset, so a finish state left
        // over from the previous question never carries into the new one.
        this.question = question;
        this.topicIndex = topicIndex;
        isFinished = false;
        selectAdapter = new SelectAdapter(generateSelectItemsByQuestion(question));
        // Nested scrolling is turned off so the list does not hand scroll gestures to an enclosing
        // scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The decoration adds 16 on one side of each item, the only non-zero offset among the four
        // side values passed.
        recyclerView.addItemDecoration(new SimpleRLDecoration(context, 0, 16, 0, 0, false));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(selectAdapter);
    }


    /**
     * Type 8 yields exactly two true/false rows, true first, then false. Type 5 yields one row per
     * selection, in the given order. Any other type yields an empty list, so no rows are shown.
     */
    private List<SelectItem> generateSelectItemsByQuestion(Question question) {
        List<SelectItem> selectItems = new ArrayList<>();
        if (question.type == 8) {
            SelectItem selectItem = new SelectItem();
            selectItem.questionId = question.id;
            selectItem.type = SelectItem.TYPE_TRUEFALSE;
            selectItem.tfSelection = true;
            selectItems.add(selectItem);
            SelectItem selectItem2 = new SelectItem();
            selectItem2.questionId = question.id;
            selectItem2.type = SelectItem.TYPE_TRUEFALSE;
            selectItem2.tfSelection = false;
            selectItems.add(selectItem2);
        } else if (question.type == 5) {
            for (QuestionSelection questionSelection : question.questionSelections.selections) {
                SelectItem selectItem = new SelectItem();
                selectItem.questionId = question.id;
                selectItem.type = SelectItem.TYPE_SELECTION;
                selectItem.questionSelection = questionSelection;
                selectItems.add(selectItem);
            }
        }

        return selectItems;
    }

    class SelectAdapter extends RecyclerView.Adapter<SelectAdapter.SelectViewHolder> {

        List<SelectItem> selectItemList;

        /**
         * The manager singleton is fetched once per adapter; every bind and click reads both
         * players' actions and the round timing from it.
         */
        WordKingManager wordKingManager;

        public SelectAdapter(List<SelectItem> selectItems) {
            selectItemList = selectItems;
            wordKingManager = WordKingManager.getInstance();
        }

        @Override
        public SelectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SelectViewHolder(LayoutInflater.from(context).inflate(R.layout.item_wordking_select, parent, false));
        }

        @Override
        public void onBindViewHolder(SelectViewHolder holder, int position) {
            // Holders are reused, so the hint animation and the selected state are reset before
            // the row is drawn for its new item.
            SelectItem selectItem = selectItemList.get(position);
            boolean isAnswerItem = selectItem.type == SelectItem.TYPE_SELECTION ? selectItem.questionSelection.isAnswer : question.trueOrFalseData.correctSelection.equals(selectItem.tfSelection);
            holder.itemView.setTag(selectItem);
            holder.promptLottieView.cancelAnimation();
            holder.promptLottieView.setVisibility(View.GONE);
            holder.layout.setSelected(false);
            // Once the question is finished, a row picked by either player, or holding the correct
            // answer, gets the result panel; any other row hides both overlay layouts and shows
            // only the plain choice.
            if (isFinished) {
                if (hasSelectItem(wordKingManager.getMe().getSelectAction(selectItem.questionId), selectItem)
                        || hasSelectItem(wordKingManager.getEnemy().getSelectAction(selectItem.questionId), selectItem)
                        || isAnswerItem) {//两个人选中过的 或者为正确答案 的显示面板A
                    updateFinishedItem(holder, selectItem);
                } else {//都没选中且并非正确答案的显示面板B
                    holder.topLayout.setVisibility(View.GONE);
                    holder.bottomLayout.setVisibility(View.GONE);
                    updateNormalDoingLayout(holder, selectItem);
                }
            } else {//未出分数
                updateDoingItem(holder, selectItem);
            }
        }


        /**
         * The answering view is drawn plain first; if the local player picked this row, the bottom
         * layout is revealed beneath it.
         */
        private void updateDoingItem(SelectViewHolder holder, SelectItem selectItem) {
            updateNormalDoingLayout(holder, selectItem);//0.0头部布局
            updateBottomDoingLayout(holder, selectItem);//0.1底部布局
            // The front layout then fades and shrinks to half size while the whole row bounces
            // through 1.0, 1.1, 0.95 and back to 1.0 over 300 ms. This runs on every bind, so each
            // notifyDataSetChanged replays it on the picked row.
            if (hasSelectItem(wordKingManager.getMe().getSelectAction(selectItem.questionId), selectItem)) {//自己点过选项
                holder.bottomLayout.setVisibility(View.VISIBLE);
                AnimatorSet alphaAnim = new AnimatorSet();
                alphaAnim.playTogether(
                        ObjectAnimator.ofFloat(holder.layout, "alpha", new float[]{1.0f, 0.0f}),
                        ObjectAnimator.ofFloat(holder.layout, "scaleX", new float[]{1.0f, 0.5f}),
                        ObjectAnimator.ofFloat(holder.layout, "scaleY", new float[]{1.0f, 0.5f})
                );
                alphaAnim.setDuration(300);
                alphaAnim.setInterpolator(new DecelerateInterpolator());
                //整个选项弹性缩放
                AnimatorSet scaleAnimation = new AnimatorSet();
                scaleAnimation.playTogether(
                        ObjectAnimator.ofFloat(holder.itemView, "scaleX", new float[]{1.0f, 1.1f, 0.95f, 1.0f}),
                        ObjectAnimator.ofFloat(holder.itemView, "scaleY", new float[]{1.0f, 1.1f, 0.95f, 1.0f})
                );
                scaleAnimation.setDuration(300);
                scaleAnimation.setInterpolator(new AccelerateInterpolator());
                AnimatorSet alphaScaleAnimation = new AnimatorSet();
                alphaScaleAnimation.playTogether(alphaAnim, scaleAnimation);
                alphaScaleAnimation.start();
            }
        }

        private void updateNormalDoingLayout(SelectViewHolder holder, SelectItem selectItem) {
            // Alpha, scale and visibility are restored because an earlier pick animation ends at
            // alpha 0 and scale 0.5, and the finished branch may hide this layout entirely.
            holder.layout.setBackgroundResource(R.drawable.bg_select_doing);
            holder.layout.setVisibility(View.VISIBLE);
            holder.layout.setAlpha(1.0f);
            holder.layout.setScaleX(1.0f);
            holder.layout.setScaleY(1.0f);
            holder.layout.setSelected(false);
            // The click listener reads the item from this tag, not from the adapter position.
            holder.layout.setTag(selectItem);
            holder.layout.setOnClickListener(clickListener);
            holder.leftSword.setVisibility(View.GONE);
            holder.rightSword.setVisibility(View.GONE);
            if (selectItem.type == SelectItem.TYPE_SELECTION) {
                holder.tfIV.setVisibility(View.GONE);
                holder.textView.setVisibility(View.VISIBLE);
                holder.textView.setTextColor(ContextCompat.getColor(context, R.color.black_d));
                holder.textView.setText(selectItem.questionSelection.text);
            } else {
                holder.textView.setVisibility(View.GONE);
                holder.tfIV.setVisibility(View.VISIBLE);
                holder.tfIV.setImageResource(selectItem.tfSelection ? R.drawable.img_pkchoseright_n : R.drawable.img_pkchosewrong_n);
            }
        }


        /*
         * 底部布局显示选项 text
         * */
        private void updateBottomDoingLayout(SelectViewHolder holder, SelectItem selectItem) {
            // Swords are hidden here too, so a reused holder never shows result markers while a
            // question is still being answered.
            holder.leftSword.setVisibility(View.GONE);
            holder.rightSword.setVisibility(View.GONE);
            if (selectItem.type == SelectItem.TYPE_SELECTION) {
                holder.bottomtfIV.setVisibility(View.GONE);
                holder.bottomTV.setVisibility(View.VISIBLE);
                holder.bottomTV.setTextColor(ContextCompat.getColor(context, R.color.black_d));
                holder.bottomTV.setText(selectItem.questionSelection.text);
            } else {
                holder.bottomTV.setVisibility(View.GONE);
                holder.bottomtfIV.setVisibility(View.VISIBLE);
                holder.bottomtfIV.setImageResource(selectItem.tfSelection ? R.drawable.img_pkchoseright_n : R.drawable.img_pkchosewrong_n);
            }
        }


        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored after a finish, on untagged views, and once the local player
                // already has an action for this question, so each question accepts one pick.
                if (isFinished) {
                    return;
                }
                if (v.getTag() == null) {
                    return;
                }
                SelectItem selectItem = (SelectItem) v.getTag();
                if (wordKingManager.getMe().getSelectAction(selectItem.questionId) != null) {//每个题目只能选一次
                    return;
                }
                WordKingAction wordKingAction = new WordKingAction();
                wordKingAction.questionId = selectItem.questionId;
                // The time is measured from the round's countdown start. A value of 10000 ms or
                // more is replaced with a value just below that limit. Since Math.random is in
                // [0,1), the result falls above 9750 and at most 9950; a click after 12 s might
                // become 9850.
                wordKingAction.actionTime = System.currentTimeMillis() - wordKingManager.getCurRoundStartCountDownTime();
                if (wordKingAction.actionTime >= 10000) {//超过10秒时取略低于10秒的随机时间
                    wordKingAction.actionTime = (long) (9950 - (Math.random() * 200));
                }
                if (selectItem.type == SelectItem.TYPE_SELECTION) {
                    // A choice row records a one-element id list holding only its own selection
                    // id. A true/false row records its Boolean instead.
                    wordKingAction.selectionIds = Arrays.asList(selectItem.questionSelection.id);
                } else {
                    wordKingAction.trueOrFalseSelection = selectItem.tfSelection;
                }
                wordKingManager.addMeAction(wordKingAction);
                // When this pick completes every answer for the topic, finishTopic is posted 2000
                // ms later on the clicked view rather than called at once.
                if (wordKingManager.isTopicAllAnswered(topicIndex)) {
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            wordKingManager.finishTopic(topicIndex);
                        }
                    }, 2000);
                }
                SoundManager.getInstance(context).playSound(13);
                // Rebinding every row starts the pick animation on the chosen row.
                notifyDataSetChanged();

            }
        };

        private void updateFinishedItem(SelectViewHolder holder, SelectItem selectItem) {
            // If the local player picked this row, the front layout stays hidden and the bottom
            // layout carries the choice text. Otherwise the plain layout is restored before the
            // result panel is laid over it.
            if (hasSelectItem(wordKingManager.getMe().getSelectAction(selectItem.questionId), selectItem)) {//自己点过
                holder.layout.setVisibility(View.GONE);//藏下面板
                updateBottomDoingLayout(holder, selectItem);// 上层 显示面板B的text
            } else {
                updateNormalDoingLayout(holder, selectItem);
            }
            updateFinishedLayout(holder, selectItem);//修改 显示面板A

            AnimatorSet animatorSet = new AnimatorSet();
            List<Animator> animators = new ArrayList<>();
            //进场动画
            ObjectAnimator topAnim = ObjectAnimator.ofFloat(holder.topLayout, "alpha", new float[]{0.0f, 1.0f});
            // Visibility is set when each animation starts, because the top layout and the swords
            // may have been left hidden by an earlier bind.
            topAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    holder.topLayout.setVisibility(View.VISIBLE);
                }
            });
            animators.add(topAnim);
            if (hasSelectItem(wordKingManager.getMe().getSelectAction(selectItem.questionId), selectItem)) {//自己点过
                //左侧剑滑入
                ObjectAnimator swordLeftUp = ObjectAnimator.ofFloat(holder.leftSword, "translationX", new float[]{-ViewUtils.dp2px(context, 64), 0.0f});
                swordLeftUp.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        holder.leftSword.setVisibility(View.VISIBLE);
                    }
                });
                animators.add(swordLeftUp);
                animators.add(ObjectAnimator.ofFloat(holder.leftSword, "alpha", new float[]{0.5f, 1.0f}));
            }
            if (hasSelectItem(wordKingManager.getEnemy().getSelectAction(selectItem.questionId), selectItem)) {
                ObjectAnimator swordRightUp = ObjectAnimator.ofFloat(holder.rightSword, "translationX", new float[]{ViewUtils.dp2px(context, 64), 0.0f});
                swordRightUp.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        holder.rightSword.setVisibility(View.VISIBLE);
                    }
                });
                animators.add(swordRightUp);
                animators.add(ObjectAnimator.ofFloat(holder.rightSword, "alpha", new float[]{0.5f, 1.0f}));
            }
            // All parts run together over 500 ms with deceleration; a row no one picked gets only
            // the top fade-in.
            animatorSet.playTogether(animators);
            animatorSet.setInterpolator(new DecelerateInterpolator());
            animatorSet.setDuration(500);
            animatorSet.start();
        }

        private void updateFinishedLayout(SelectViewHolder holder, SelectItem selectItem) {
            holder.topLayout.setBackgroundResource(R.drawable.bg_select_finished);
            if (selectItem.type == SelectItem.TYPE_SELECTION) {
                holder.topIV.setVisibility(View.GONE);
                holder.topTV.setVisibility(View.VISIBLE);
                holder.topTV.setTextColor(ContextCompat.getColor(context, R.color.white));
                holder.topTV.setText(selectItem.questionSelection.text);
                // Here the selected state of the top layout marks whether this choice is the
                // correct answer.
                holder.topLayout.setSelected(selectItem.questionSelection.isAnswer);
            } else {
                holder.topTV.setVisibility(View.GONE);
                holder.topIV.setVisibility(View.VISIBLE);
                holder.topIV.setImageResource(selectItem.tfSelection ? R.drawable.img_pkchoseright_s : R.drawable.img_pkchosewrong_s);
                // For true/false rows, correctness comes from comparing the row's Boolean with the
                // question's correctSelection.
                holder.topLayout.setSelected(question.trueOrFalseData.correctSelection.equals(selectItem.tfSelection));
            }
        }

        private boolean hasSelectItem(WordKingAction wordKingAction, SelectItem selectItem) {
            // A missing action means that player has not picked yet, so no row matches.
            if (wordKingAction == null) {
                return false;
            }
            // Only the first recorded selection id is compared. An action whose type fits neither
            // branch, for example a true/false value checked against a choice row, returns false.
            if (selectItem.type == SelectItem.TYPE_SELECTION && wordKingAction.selectionIds != null && wordKingAction.selectionIds.size() > 0) {
                return selectItem.questionSelection.id.equals(wordKingAction.selectionIds.get(0));
            } else if (selectItem.type == SelectItem.TYPE_TRUEFALSE && wordKingAction.trueOrFalseSelection != null) {
                // For example, an action with trueOrFalseSelection false matches only the false
                // row.
                return selectItem.tfSelection.equals(wordKingAction.trueOrFalseSelection);
            }
            return false;
        }


        @Override
        public int getItemCount() {
            return selectItemList.size();
        }

        public class SelectViewHolder extends RecyclerView.ViewHolder {
            /**
             * All subviews are looked up once per holder in the constructor, so binds and the
             * prompt walk touch cached references.
             */
            public TextView textView;
            public ImageView tfIV;
            public View layout;
            public LottieAnimationView promptLottieView;
            public ImageView leftSword, rightSword;

            public View topLayout;
            public View bottomLayout;
            public TextView topTV;
            public ImageView topIV;
            public TextView bottomTV;
            public ImageView bottomtfIV;

            public SelectViewHolder(View itemView) {
                super(itemView);
                bottomLayout = itemView.findViewById(R.id.iws_bottom_layout);
                bottomTV = itemView.findViewById(R.id.iws_bottom_text);
                bottomtfIV = itemView.findViewById(R.id.iws_bottom_tfImg);
                layout = itemView.findViewById(R.id.iws_layout);
                textView = itemView.findViewById(R.id.iws_text);
                tfIV = itemView.findViewById(R.id.iws_tfImg);
                promptLottieView = itemView.findViewById(R.id.iws_prompt_anim);
                leftSword = itemView.findViewById(R.id.iws_leftSword);
                rightSword = itemView.findViewById(R.id.iws_rightSword);
                topLayout = itemView.findViewById(R.id.iws_top_layout);
                topTV = itemView.findViewById(R.id.iws_top_text);
                topIV = itemView.findViewById(R.id.iws_top_tfImg);
            }
        }
    }


    /**
     * Type decides which field is filled: questionSelection for TYPE_SELECTION, tfSelection for
     * TYPE_TRUEFALSE. The other field stays null. questionId lets the click handler and
     * hasSelectItem look up actions without the adapter.
     */
    public static class SelectItem {
        public static final int TYPE_SELECTION = 1, TYPE_TRUEFALSE = 2;
        public int type;
        public QuestionSelection questionSelection;
        public Boolean tfSelection;
        public int questionId;

    }

}
