/*
 * Contract for a receiver of device states: getId selects the target and its Publisher takes each
 * state.
 */
package app.target;

/**
 * 接收设备状态的目标，按设备号(id)匹配
 */
public interface DeviceTarget {

    String getId();

    Publisher getPublisher();

    /**
     * Hands a reported state, with the time it was taken, to the target.
     */
    interface Publisher {
        void publish(String result, long time);
    }
}
