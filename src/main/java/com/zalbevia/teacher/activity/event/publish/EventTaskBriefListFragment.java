/*
 * Lists the event template's homework tasks for the task step of EventPublishActivity. It gets the
 * template from the TemplateInitEvent subscription and copies its task list into the list that
 * backs the adapter. Each row shows a day prefix when ruleType is 1, a question count, a cover and
 * a title. Tapping a row follows its deep link, and the next button advances the host's step.
 */
package com.zalbevia.teacher.activity.event.publish;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.GlobalNavigationActivity;
import com.zalbevia.teacher.fragment.BaseFragment;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.response.vo.publish_event.EventTemplate;
import com.zalbevia.teacher.response.vo.publish_event.HwData;
import com.zalbevia.student.utils.DataUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class EventTaskBriefListFragment extends BaseFragment {
  /**
   * Set in onAttach; the host must be an EventPublishActivity or the cast throws.
   */
  EventPublishActivity eventPublishActivity;
  EventTemplate eventTemplate;
  RecyclerView recyclerView;
  /**
   * The adapter is built over this same list instance, so updateView changes it in place rather
   * than reassigning it.
   */
  List<HwData> hwDataList = new ArrayList<>();
  BaseQuickAdapter<HwData, BaseViewHolder> adapter = new BaseQuickAdapter<HwData, BaseViewHolder>(
      R.layout.te_item_event_task_brief_list, hwDataList) {
    @Override
    protected void convert(BaseViewHolder helper, HwData item) {
      // The day number comes from the adapter position, so the first row reads "Day 1.  ".
      String prexStr = "Day " + (helper.getAdapterPosition() + 1) + ".  ";
      int questionsNum = DataUtils.isListEmpty(item.qbQuestionIds) ? 0 : item.qbQuestionIds.size();
      int livingQuestionsNum = DataUtils.isListEmpty(item.questionIds) ? 0 : item.questionIds.size();
      // The count adds both id lists, with a null or empty list counting as 0; for example, 2
      // qbQuestionIds and 1 questionIds give 3.
      String numStr = String.format(Utils.getApp().getString(R.string.te_string_id388), livingQuestionsNum + questionsNum);
      // eventTemplate is set by the event before updateView fills the list, so rows are only bound
      // once it is non-null.
      if (eventTemplate.ruleType == 1) {
        helper.setText(R.id.ietbl_day, prexStr + numStr);
      } else {
        helper.setText(R.id.ietbl_day, numStr);
      }
      ImageView iv = helper.getView(R.id.ietbl_cover);
      ImageManager.GetInstance(mContext).displayBookCoverLandscapeImage(item.coverUrl, iv);
      helper.setText(R.id.ietbl_hw_title, item.title);
    }
  };

  @Subscribe
  public void onEvent(EventPublishActivity.TemplateInitEvent event) {
    eventTemplate = event.data;
    updateView();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    eventPublishActivity = (EventPublishActivity) context;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.te_fragment_task_brief_list, container, false);
    v.findViewById(R.id.next_step_btn).setOnClickListener(v1 -> eventPublishActivity.nextStep());
    recyclerView = v.findViewById(R.id.recyclerView);
    recyclerView.setLayoutManager(new LinearLayoutManager(eventPublishActivity));
    recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override
      public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Only the first row gets 24dp of extra space above it; every row gets 30dp below.
        if (position == 0) {
          outRect.top = ConvertUtils.dp2px(24);
        }
        outRect.bottom = ConvertUtils.dp2px(30);
      }
    });
    adapter.setOnItemClickListener((adapter, view, position) ->
        GlobalNavigationActivity.routeByLinkUrl(eventPublishActivity, hwDataList.get(position).deepLinkUrl));
    adapter.bindToRecyclerView(recyclerView);
    return v;
  }

  private void updateView() {
    // Before the view exists the list is left untouched; the template stays in the field, but rows
    // appear only after a later updateView call.
    if (getView() == null) return;
    hwDataList.clear();
    hwDataList.addAll(eventTemplate.taskContent.hwDataList);
    adapter.notifyDataSetChanged();
  }
}
