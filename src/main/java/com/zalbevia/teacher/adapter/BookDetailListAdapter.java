/*
 * Adapts an expandable list in which each group is a lesson from a book and each child is one of
 * that lesson's topics, with a checkbox for picking topics for homework. The check state lives on
 * each Topic's nativeIsChecked flag, so every selection path writes that flag and then refreshes
 * the list. Single taps, the per-lesson select-all and clear-all buttons, and the type-picking
 * dialog all go through the same sequence: refresh the activity's total, call
 * notifyDataSetChanged, and post checkSelectTopicEvent. Selection rules come from the hosting
 * BookDetailActivity's hwType, bookType and publishType fields and its per-topic type checks.
 */
package com.zalbevia.teacher.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.publishhw.BookDetailActivity;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.response.vo.Book;
import com.zalbevia.teacher.response.vo.LastPublishBook;
import com.zalbevia.teacher.response.vo.Lesson;
import com.zalbevia.teacher.response.vo.Topic;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class BookDetailListAdapter extends BaseExpandableListAdapter

{

	private LayoutInflater inflater;
	private BookDetailActivity bookDetailActivity;
	private ArrayList<Lesson> lessons;

	/**
	 * Most recently checked topic; for homework types 4, 8 and 7 it is unchecked when a different
	 * topic is tapped, so at most one topic is checked through taps.
	 */
	private Topic lastCheckedTopic;
	/**
	 * Optional; when null, no lesson or topic shows the last-published flag.
	 */
	private LastPublishBook lastPublishBook;

	public BookDetailListAdapter(Context con, ArrayList<Lesson> lessons)
	{
		// The context is cast without a check, so this adapter only works when hosted by
		// BookDetailActivity.
		bookDetailActivity = (BookDetailActivity) con;
		inflater = LayoutInflater.from(con);
		this.lessons = lessons;

		// Bound to every topic row; the row's tag holds the TopicViewHolder whose topic is updated
		// at each bind, so a recycled row toggles whatever topic it currently shows.
		topicClickListener = v -> {
			TopicViewHolder holder = (TopicViewHolder) v.getTag();
			Topic topic = holder.topic;
			BookDetailActivity activity = (BookDetailActivity) con;

			if (!activity.checkTopicHwType(topic))
			{
				bookDetailActivity.showText(Utils.getApp().getString(R.string.te_string_id768));
				return;

			}

			// these homework types allow only one checked topic at a time
			if (bookDetailActivity.hwType == 4
					|| bookDetailActivity.hwType == 8 || bookDetailActivity.hwType
					== 7)
			{
				if (lastCheckedTopic != null && lastCheckedTopic != topic)
				{
					lastCheckedTopic.nativeIsChecked = false;
				}
			}

			lastCheckedTopic = topic;

			// Toggles rather than sets, so tapping a checked topic unchecks it, and
			// lastCheckedTopic still points to it.
			topic.nativeIsChecked = !topic.nativeIsChecked;
			activity.updateTotalTextView();
			notifyDataSetChanged();
			EventManager.GetInstance().post(new EventConsts.checkSelectTopicEvent());
		};

		// Shared by both header buttons and dispatched by view id; the lesson is found on the tag
		// of the row view two parents above the button, so the button must stay nested at that
		// depth in the header layout.
		allSelectListener = v -> {
			LessonViewHolder holder = (LessonViewHolder) ((View) v.getParent()
					.getParent()).getTag();
			Lesson lesson = holder.lesson;
			int id = v.getId();
			if (id == R.id.allclear_btn)
			{
				doAllClear(lesson);
			}
			else if (id == R.id.allselect_btn)
			{
				doAllSelect(lesson);
			}
		};
	}

	/**
	 * -1 means no type picked yet in the current dialog; it is reset each time the dialog opens.
	 */
	private byte selectedType;

	public void showSelectDialog(final List<Byte> types, final Lesson lesson)
	{
		selectedType = -1;
		Dialog dialog = new Dialog(bookDetailActivity, R.style.dialog);
		View dialogView = inflater.inflate(R.layout.te_dialog_select_topictype, null);
		ListView listView = (ListView) dialogView.findViewById(R.id.select_topic_list);
		TextView cancelBtn = (TextView) dialogView
				.findViewById(R.id.dialog_cancel_btn);
		TextView confirmBtn = (TextView) dialogView
				.findViewById(R.id.dialog_confirm_btn);

		final TopicAdapter adapter = new TopicAdapter(types, bookDetailActivity);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener((parent, view, position, id) -> {

			byte type = types.get(position);
			// A type can be picked only when the activity has no homework type yet (0) or the type
			// matches it; other rows ignore taps and leave the confirm button colour unchanged.
			if (bookDetailActivity.hwType == 0 || bookDetailActivity.hwType == type)
			{
				selectedType = type;
				adapter.setCheckedPosition(position);
				confirmBtn.setTextColor(ContextCompat.getColor(bookDetailActivity, R.color.te_blue_c));
			}

		});

		View.OnClickListener listener = v -> {

			int id = v.getId();
			if (id == R.id.dialog_cancel_btn)
			{
				dialog.dismiss();
			}
			else if (id == R.id.dialog_confirm_btn)
			{
				// With nothing picked, confirm does nothing and the dialog stays open.
				if (selectedType == -1)
				{
					return;
				}
				dialog.dismiss();

				Topic topic;
				// Checks every topic in the lesson whose homework type equals the picked one, e.g.
				// picking 2 in a lesson with types [2, 3, 2] checks the first and third topics;
				// already-checked topics are left as they are.
				for (int i = 0; i < lesson.topics.size(); i++)
				{
					topic = lesson.topics.get(i);
					if (selectedType == bookDetailActivity.getHwtypeByTopic(topic))
					{
						if (topic.nativeIsChecked == false)
						{
							lastCheckedTopic = topic;
							topic.nativeIsChecked = true;
						}
					}
				}
				bookDetailActivity.updateTotalTextView();
				notifyDataSetChanged();
				EventManager.GetInstance().post(new EventConsts.checkSelectTopicEvent());
			}
		};

		confirmBtn.setOnClickListener(listener);
		cancelBtn.setOnClickListener(listener);

		dialog.setContentView(dialogView);
		dialog.setCanceledOnTouchOutside(false);
		Window dialogWindow = dialog.getWindow();

		dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);

		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Widens the dialog to the full screen width; the change is made on the window's own
		// attributes object before show.
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;

		dialog.show();

	}

	@Override
	public Topic getChild(int groupPosition, int childPosition)
	{
		// Both positions must be in range; an out-of-range index throws from the list get calls.
		return getGroup(groupPosition).topics.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		// Child ids are only unique within a group, and group ids are just positions.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		return getGroup(groupPosition).topics.size();
	}

	@Override
	public Lesson getGroup(int groupPosition)
	{
		return lessons.get(groupPosition);
	}

	@Override
	public int getGroupCount()
	{
		return lessons.size();
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	/**
	 * topic处理
	 */
	public boolean judgeExistDifferentTopic(Lesson lesson)
	{
		Topic first = null;
		Topic temp = null;
		byte firstType;
		byte tempType;
		for (int i = 0; i < lesson.topics.size(); i++)
		{
			temp = lesson.topics.get(i);

			if (i == 0)
			{
				first = temp;
				continue;
			}
			firstType = bookDetailActivity.getHwtypeByTopic(first);
			tempType = bookDetailActivity.getHwtypeByTopic(temp);
			if (firstType != tempType)
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Collects the distinct homework types of the lesson's topics in first-seen order, e.g. [2, 3,
	 * 2] gives [2, 3]; this list feeds the dialog rows.
	 */
	public List<Byte> getTypeByTopics(Lesson lesson)
	{
		List<Byte> types = new ArrayList<>();
		Topic temp;
		byte tempType;
		for (int i = 0; i < lesson.topics.size(); i++)
		{
			temp = lesson.topics.get(i);
			tempType = bookDetailActivity.getHwtypeByTopic(temp);

			if (!types.contains(tempType))
			{
				types.add(tempType);
			}

		}
		return types;
	}

	public void doAllClear(Lesson lesson)
	{
		// A lesson with no topics returns early, so nothing is refreshed and no event is posted.
		if (lesson.topics == null || lesson.topics.size() == 0)
		{
			return;
		}
		Topic topic;
		for (int i = 0; i < lesson.topics.size(); i++)
		{
			topic = lesson.topics.get(i);
			if (!topic.nativeIsChecked)
				continue;
			topic.nativeIsChecked = false;
		}
		bookDetailActivity.updateTotalTextView();
		notifyDataSetChanged();
		EventManager.GetInstance().post(new EventConsts.checkSelectTopicEvent());
	}

	/**
	 * Applies its checks in order: single-topic homework types refuse outright, then
	 * checkLessonTopics, then either the type dialog for mixed books or a same-type check before
	 * checking everything.
	 */
	public void doAllSelect(Lesson lesson)
	{
		if (lesson.topics == null || lesson.topics.size() == 0)
		{
			return;
		}

		if (bookDetailActivity.hwType != 0 && (bookDetailActivity.hwType
				== 4 || bookDetailActivity.hwType == 8
				|| bookDetailActivity.hwType == 7))
		{
			// getRemindByhwType gives the name of the current homework type for the refusal
			// message.
			String hwName = getRemindByhwType(bookDetailActivity.hwType);
			String msg = hwName + Utils.getApp().getString(R.string.te_string_id769);
			bookDetailActivity.showText(msg);
			return;
		}

		String msgTopics = checkLessonTopics(lesson);

		// checkLessonTopics returns null when the lesson passes, which isNotEmpty treats as empty.
		if (StringUtils.isNotEmpty(msgTopics))
		{
			bookDetailActivity.showText(msgTopics);
			return;
		}

		if (bookDetailActivity.bookType == Book.TYPE_MIX)
		{
			// 混合 检测是否存在不同type的topic
			List<Byte> types = getTypeByTopics(lesson);
			// In a mixed book the teacher picks one type in the dialog, and the topics are checked
			// later, in the dialog's confirm handler, not here.
			showSelectDialog(types, lesson);
		}
		else
		{
			// Outside mixed books, all topics of the lesson must share one homework type before
			// they can be checked together.
			if (judgeExistDifferentTopic(lesson))
			{
				bookDetailActivity.showText(Utils.getApp().getString(R.string.te_string_id770));
				return;
			}

			Topic topic;
			for (int i = 0; i < lesson.topics.size(); i++)
			{
				topic = lesson.topics.get(i);

				if (topic.nativeIsChecked == false)
				{
					lastCheckedTopic = topic;
					topic.nativeIsChecked = true;
				}

			}

			bookDetailActivity.updateTotalTextView();
			notifyDataSetChanged();
			EventManager.GetInstance().post(new EventConsts.checkSelectTopicEvent());
		}

	}

	@Override
	public boolean hasStableIds()
	{
		// Ids are positions, so reporting them as stable only holds while lessons and topics are
		// not reordered or removed between refreshes.
		return true;
	}

	public final class LessonViewHolder
	{

		public TextView group;
		public ImageView arrow;
		public RelativeLayout selectAll;
		public TextView checkedAll;
		public TextView clearAll;
		public TextView lastPublishFlag;

		public Lesson lesson;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent)
	{
		Lesson lesson = getGroup(groupPosition);
		// Writes the list's expanded state back onto the lesson so the header's arrow and
		// select-all row follow it.
		lesson.isExpanded = isExpanded;
		LessonViewHolder holder = null;

		if (convertView == null)
		{
			holder = new LessonViewHolder();
			convertView = inflater.inflate(R.layout.te_item_booklesson, null);

			holder.group = (TextView) convertView
					.findViewById(R.id.item_booklesson_title);

			holder.arrow = (ImageView) convertView.findViewById(R.id.ietm_booklesson_arrow);
			holder.selectAll = (RelativeLayout) convertView
					.findViewById(R.id.item_select_all);
			holder.checkedAll = (TextView) convertView.findViewById(R.id.allclear_btn);
			holder.clearAll = (TextView) convertView.findViewById(R.id.allselect_btn);
			holder.lastPublishFlag = (TextView) convertView
					.findViewById(R.id.item_last_publish_flag);

			// Clears any click listener on the select-all container; only its two buttons react.
			holder.selectAll.setOnClickListener(null);
			// The field named checkedAll holds the allclear_btn view and clearAll holds
			// allselect_btn; the shared listener tells them apart by id, so the field names do not
			// affect behaviour.
			holder.checkedAll.setOnClickListener(allSelectListener);
			holder.clearAll.setOnClickListener(allSelectListener);

			convertView.setTag(holder);
		}
		else
		{
			holder = (LessonViewHolder) convertView.getTag();
		}
		holder.lesson = lesson;
		// Every branch below sets visibility both ways, so a recycled header view never keeps
		// state from a lesson it showed before.
		if (isLessonInLastPublishBook(lesson.id))
		{
			holder.lastPublishFlag.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.lastPublishFlag.setVisibility(View.GONE);
		}
		if (lesson.isExpanded)
		{
			holder.arrow.setSelected(true);
			holder.selectAll.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.arrow.setSelected(false);
			holder.selectAll.setVisibility(View.GONE);
		}

		holder.group.setText(lesson.info);
		return convertView;
	}

	public final class TopicViewHolder
	{
		public TextView titleTextView;
		public CheckBox childCheckbox;
		public ImageView topicDivider;
		public ImageView typeImageView;
		public Topic topic;
		public View topDivider;
		public TextView lastPublishFlag;

	}

	private View.OnClickListener topicClickListener;
	private View.OnClickListener allSelectListener;

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent)
	{
		Topic topic = getChild(groupPosition, childPosition);
		TopicViewHolder holder = null;
		if (convertView == null)
		{
			holder = new TopicViewHolder();
			convertView = inflater.inflate(R.layout.te_item_booktopic, null);
			// The listener is attached once, when the row view is created, and reads the topic
			// from the tag, which is rebound below.
			convertView.setOnClickListener(topicClickListener);

			holder.typeImageView = (ImageView) convertView
					.findViewById(R.id.item_booktopic_type);
			holder.titleTextView = (TextView) convertView
					.findViewById(R.id.item_booktopic_textview);
			holder.childCheckbox = (CheckBox) convertView
					.findViewById(R.id.item_booktopic_checkbox);
			holder.topDivider = convertView.findViewById(R.id.item_booktopic_topdivider);
			holder.topicDivider = (ImageView) convertView
					.findViewById(R.id.item_booktopic_divider);
			holder.lastPublishFlag = (TextView) convertView.findViewById(R.id.item_last_publish_flag);

			convertView.setTag(holder);

		}
		else
		{
			holder = (TopicViewHolder) convertView.getTag();
		}

		holder.topic = topic;

		if(isTopicInLastPublishBook(topic.id))
		{
			holder.lastPublishFlag.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.lastPublishFlag.setVisibility(View.GONE);
		}

		// The first child shows a top divider and the last hides its bottom divider, so lines only
		// separate topics inside the group.
		if (childPosition == 0)
		{
			holder.topDivider.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.topDivider.setVisibility(View.GONE);
		}

		if (isLastChild)
		{
			holder.topicDivider.setVisibility(View.GONE);
		}
		else
		{
			holder.topicDivider.setVisibility(View.VISIBLE);
		}
		// 避免滑动后 造成複用错误
		holder.childCheckbox.setChecked(topic.nativeIsChecked);

		// publishType 4 shows the same icon for every topic; otherwise the icon is chosen from the
		// topic's type, and unlisted types fall back to the choice icon.
		if (bookDetailActivity.publishType == 4)
		{
			holder.typeImageView.setImageResource(R.drawable.ic_trainear);
		}
		else
		{
			switch (topic.type)
			{
			case 1:
			case 6:
			case 7:
				holder.typeImageView.setImageResource(R.drawable.ic_gendu);
				break;
			case 2:
				//配音
				holder.typeImageView.setImageResource(R.drawable.ic_peiyin);
				break;
			case 3:
				holder.typeImageView.setImageResource(R.drawable.ic_clickread);
				break;
			case 5:
			case 4:
			case 11:
			case 10:
			case 9:
			case 8:
				//选择
				holder.typeImageView.setImageResource(R.drawable.ic_choice);
				break;
			default:
				holder.typeImageView.setImageResource(R.drawable.ic_choice);
				break;
			}

		}

		holder.titleTextView.setText(getChild(groupPosition, childPosition).foreignTitle);

		return convertView;
	}

	/**
	 * A lesson is added once for each of its checked topics, so a lesson with two checked topics
	 * appears twice in the result.
	 */
	public List<Lesson> getCheckedLessonList()
	{
		List<Lesson> lessonList = new ArrayList<Lesson>();
		for (Lesson lesson : this.lessons)
		{
			for (Topic topic : lesson.topics)
			{
				if (topic.nativeIsChecked)
				{
					lessonList.add(lesson);
				}
			}
		}
		return lessonList;

	}

	public List<Topic> getCheckedTopic()
	{
		List<Topic> topicList = new ArrayList<Topic>();
		for (Lesson lesson : lessons)
		{
			for (Topic topic : lesson.topics)
			{
				if (topic.nativeIsChecked)
				{
					topicList.add(topic);
				}
			}
		}
		return topicList;

	}

	/**
	 * The ids follow getCheckedTopic's order: lesson order, then topic order within each lesson.
	 */
	public ArrayList<Integer> getCheckedTopicIds()
	{
		ArrayList<Integer> checkedTopicIds = new ArrayList<Integer>();
		List<Topic> checkedTopicList = getCheckedTopic();
		if (checkedTopicList.size() > 0)
		{
			for (Topic topic : checkedTopicList)
			{
				checkedTopicIds.add(topic.id);
			}
		}
		return checkedTopicIds;

	}

	/**
	 * Sums questionCount over the checked topics; two checked topics with 3 and 5 questions give
	 * 8.
	 */
	public int getQuestionCount()
	{
		int questionCount = 0;
		for (Lesson lesson : lessons)
		{
			for (Topic topic : lesson.topics)
			{
				if (topic.nativeIsChecked)
				{
					questionCount += topic.questionCount;
				}
			}
		}
		return questionCount;
	}

	/**
	 * Returns an empty string for any type not listed, e.g. 2, so messages built from it just lack
	 * the type name.
	 */
	public String getRemindByhwType(byte type)
	{
		String result = "";
		switch (type)
		{

		case 1:
			result = Utils.getApp().getString(R.string.te_string_id776);
			break;
		case 8:

			result = Utils.getApp().getString(R.string.te_string_id772);
			break;
		case 7:

			result = Utils.getApp().getString(R.string.te_string_id773);
			break;
		case 9:

			result = Utils.getApp().getString(R.string.te_string_id774);
			break;
		case 10:

			result = Utils.getApp().getString(R.string.te_string_id775);
			break;
		case 6:

			result = Utils.getApp().getString(R.string.te_string_id593);
			break;

		case 11:

			result = Utils.getApp().getString(R.string.te_string_id595);
			break;

		case 4:

			result = Utils.getApp().getString(R.string.te_string_id555);
			break;

		default:
			break;
		}

		return result;
	}

	/**
	 * Returns a message when the lesson cannot be selected as a whole, or null when it can; too
	 * many single-topic types take priority over the homework-type check.
	 */
	public String checkLessonTopics(Lesson lesson)
	{
		int type4Cunt = 0;
		int type8Cunt = 0;
		int type7Cunt = 0;

		boolean isOverThree = false;

		// With no homework type set yet (0) any lesson passes this check; otherwise at least one
		// topic must pass checkTopicHwType.
		boolean isTrueHwType = bookDetailActivity.hwType == 0;
		for (int i = 0; i < lesson.topics.size(); i++)
		{
			Topic topic = lesson.topics.get(i);
			if (!isTrueHwType && bookDetailActivity.checkTopicHwType(topic))
			{
				isTrueHwType = true;
			}
			if (bookDetailActivity.getHwtypeByTopic(topic) == 4)
			{
				type4Cunt++;
			}
			if (bookDetailActivity.getHwtypeByTopic(topic) == 8)
			{
				type8Cunt++;
			}
			if (bookDetailActivity.getHwtypeByTopic(topic) == 7)
			{
				type7Cunt++;
			}

			// Stops at the second topic of type 4, 8 or 7; for types [4, 2, 4] the loop breaks at
			// the third topic and the over-count message is returned.
			if (type4Cunt > 1 || type8Cunt > 1 || type7Cunt > 1)
			{
				isOverThree = true;
				break;
			}

		}
		if (isOverThree)
		{
			return Utils.getApp().getString(R.string.te_string_id779);
		}
		if (!isTrueHwType)
		{
			String hwName = getRemindByhwType(bookDetailActivity.hwType);
			String msg = Utils.getApp().getString(R.string.te_string_id780) + hwName + Utils.getApp().getString(R.string.te_string_id781);

			return msg;
		}

		return null;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		// Child list clicks are turned off; topic rows handle taps through their own click
		// listener.
		return false;
	}

	/**
	 * Drops topics of type 4 or 5 unless publishType is 4 or 8, then drops lessons left with no
	 * topics, and appends the rest to the shared list; lessons whose topics are null are kept as
	 * they are.
	 */
	public void addInfo(ArrayList<Lesson> childLessons)
	{
		Iterator<Lesson> lit = childLessons.iterator();
		while (lit.hasNext())
		{
			Lesson l = lit.next();
			if (l.topics != null)
			{
				Iterator<Topic> tit = l.topics.iterator();
				while (tit.hasNext())
				{
					Topic topic = tit.next();

					if (bookDetailActivity.publishType != 4
							&& bookDetailActivity.publishType != 8
							&& (topic.type == 5 || topic.type == 4))
					{
						tit.remove();
					}
				}
				if (l.topics.size() == 0)
				{
					lit.remove();
				}
			}
		}

		// Appending does not refresh the list; it updates only after notifyDataSetChanged is
		// called.
		for (Lesson lesson : childLessons)
		{
			this.lessons.add(lesson);
		}

	}

	@Override
	public void onGroupExpanded(int groupPosition)
	{

	}

	public void removeAllLesson()
	{
		// Clears the same list object passed to the constructor, so the caller's list is emptied
		// too.
		this.lessons.clear();
	}

	public void setLastPublishBook(LastPublishBook lastPublishBook)
	{
		this.lastPublishBook = lastPublishBook;
	}

	public boolean isLessonInLastPublishBook(Integer lessonId)
	{
		return (lastPublishBook != null && lastPublishBook.lessonIds != null) && (lastPublishBook.lessonIds.contains(lessonId));
	}

	public boolean isTopicInLastPublishBook(Integer topicId)
	{
		return (lastPublishBook != null && lastPublishBook.topicIds != null) && (lastPublishBook.topicIds.contains(topicId));
	}
}
