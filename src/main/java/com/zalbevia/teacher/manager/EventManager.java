/*
 * Wraps the process-wide default EventBus in a singleton so the other managers register,
 * unregister and post through one bus. register and unregister check the bus first, so repeated or
 * unmatched calls are skipped instead of reaching EventBus, which rejects a second registration of
 * the same subscriber. The typed and untyped post overloads end in the same bus call.
 */
package com.zalbevia.teacher.manager;

import com.zalbevia.teacher.consts.EventConsts;

import org.greenrobot.eventbus.EventBus;

public class EventManager {

    private static EventManager instance;

    private EventBus eventBus;

    private EventManager(){
        eventBus = EventBus.getDefault();
    }

    public static EventManager GetInstance(){
        if(instance == null){
            synchronized (EventManager.class){
                if(instance== null){
                    instance = new EventManager();
                }
            }
        }
        return instance;
    }

    /**
     * The older callers' spelling of GetInstance.
     */
    public static EventManager getInstance(){
        return GetInstance();
    }

    public EventBus getEventBus(){
        return eventBus;
    }

    public void register(Object object){
        if(!eventBus.isRegistered(object)){
            eventBus.register(object);
        }
    }

    public void unregister(Object object){
        if(eventBus.isRegistered(object)){
            eventBus.unregister(object);
        }

    }

    public void post(EventConsts.BaseEvent baseEvent){
        eventBus.post(baseEvent);
    }

    public void postSticky(EventConsts.BaseEvent baseEvent){
        // Sticky posting also keeps the event as the latest of its type, and delivers it to sticky
        // subscribers that register later.
        eventBus.postSticky(baseEvent);
    }

    /**
     * Posts any other event object, such as the student side's events.
     */
    public void post(Object event){
        eventBus.post(event);
    }

    public void postSticky(Object event){
        eventBus.postSticky(event);
    }

}
