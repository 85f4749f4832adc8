// Stand-in for JPush (cn.jpush.android.api.NotificationMessage): a notification push message.
package cn.jpush.android.api;

public class NotificationMessage {
    public String notificationContent;
    public String notificationExtras;

    @Override
    public String toString() {
        return "NotificationMessage{content=" + notificationContent + ", extras=" + notificationExtras + "}";
    }
}
