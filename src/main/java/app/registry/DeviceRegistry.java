/*
 * Holds the single, eagerly created registry for the whole process. Callers get the live target
 * list through getTargets and add or remove targets on it directly.
 */
package app.registry;

import app.target.DeviceTarget;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 设备状态目标的登记表(进程内唯一)
 */
public class DeviceRegistry {

    private static final DeviceRegistry instance = new DeviceRegistry();

    /**
     * Targets are added to and removed from this live list; a copy-on-write list lets a report
     * walk it while targets change.
     */
    private final List<DeviceTarget> targets = new CopyOnWriteArrayList<>();

    public static DeviceRegistry getInstance() {
        return instance;
    }

    private DeviceRegistry() {
    }

    public List<DeviceTarget> getTargets() {
        return targets;
    }
}
