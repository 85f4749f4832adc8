/*
 * Keeps the event list last given by the caller and a persisted list of event ids the user hid
 * from the home page. hasHomePageShow only checks the in-memory list. The visibility check and
 * both toggles read the hidden-id list from preferences under a fixed file and key. Each toggle
 * writes that list back and then posts a TabCourseFragment.RefreshEvent, so the course tab can
 * redraw.
 */
package com.zalbevia.student.manager;

import com.zalbevia.teacher.manager.EventManager;
import android.content.Context;

import com.zalbevia.student.fragment.TabCourseFragment;
import com.zalbevia.student.response.vo.Event;
import com.zalbevia.student.utils.DataUtils;

import java.util.ArrayList;
import java.util.List;

public class EventHomeShowManager {
    private static volatile EventHomeShowManager instance;
    private EventHomeShowManager(){
    }
    public static EventHomeShowManager getInstance(){
        if(instance==null){
            synchronized (EventHomeShowManager.class){
                if(instance==null){
                    instance=new EventHomeShowManager();
                }
            }
        }
        return instance;
    }

    private List<Event> eventList;
    public void setEventList(List<Event> events){
       eventList=events;
    }

    /**
     * True only when the id is in the last list passed to setEventList; null or empty gives false.
     */
    public boolean hasHomePageShow(long eventId){
        if(DataUtils.isListEmpty(eventList)){
            return false;
        }
        for(int i=0;i<eventList.size();i++){
            if(eventList.get(i).id==eventId){
                return true;
            }
        }
        return false;
    }

    /**
     * An event counts as shown unless its id is in the stored hidden list; a missing list means
     * everything is shown.
     */
    public boolean isEventHomePageShow(Context context,long eventId){
        List<Long> list=getHomePageHiddenEventList(context);
        if(list!=null && list.contains(eventId)){
            return false;
        }
        return true;
    }

    public List<Long> getHomePageHiddenEventList(Context context){
        return DataUtils.GetPreferenceList(context, "com_tiantian_student_perpetual","HIDDEN_EVENT_LIST",Long.class);
    }

    public void setEventHomePageHidden(Context context,long eventId){
        List<Long> list=getHomePageHiddenEventList(context);
        if(list==null){
            list=new ArrayList<>();
        }
        // Adds the id without checking whether it is already stored.
        list.add(eventId);
        DataUtils.SetPreferenceList(context, "com_tiantian_student_perpetual","HIDDEN_EVENT_LIST",list);
        EventManager.GetInstance().post(new TabCourseFragment.RefreshEvent());
    }

    public void setEventHomePageShow(Context context,long eventId){
        List<Long> list=getHomePageHiddenEventList(context);
        if(list==null){
            list=new ArrayList<>();
        }
        // A long argument is boxed to Long, so this calls remove(Object) and drops the first
        // matching id rather than removing by index.
        list.remove(eventId);
        DataUtils.SetPreferenceList(context, "com_tiantian_student_perpetual","HIDDEN_EVENT_LIST",list);
        EventManager.GetInstance().post(new TabCourseFragment.RefreshEvent());
    }
}
