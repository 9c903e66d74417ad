package com.example.guardian;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the app's services the way Android does (Robolectric only records a startService): each
 * service named by a start request is created once, a bind to it reaches that instance, and each
 * request gets its onStartCommand. As Android queues them, all requests made so far are created,
 * then started, before the binds they make are delivered. Used by the tests that need the
 * background services and by the start command; {@link #stopAll()} destroys them (call it after
 * each such test: the push service keeps a broker connection).
 */
public final class Services {
    private static final Map<String, ServiceController<? extends Service>> running = new LinkedHashMap<>();
    private static Application owner;
    private static int startId;

    private Services() {
    }

    /** Runs the start requests the app has made since the last call; returns the services they named. */
    public static synchronized List<Service> run() {
        Application app = AppDriver.app();
        if (owner != app) {
            running.clear();
            owner = app;
        }
        List<Intent> requests = new ArrayList<>();
        Intent request;
        while ((request = shadowOf(app).getNextStartedService()) != null) {
            ComponentName component = request.getComponent();
            if (component != null && app.getPackageName().equals(component.getPackageName())) {
                requests.add(request);
            }
        }
        List<Service> services = new ArrayList<>();
        for (Intent intent : requests) {
            services.add(create(app, intent));
        }
        for (int i = 0; i < requests.size(); i++) {
            services.get(i).onStartCommand(requests.get(i), 0, ++startId);
        }
        // what the services' own callbacks added to the list are their binds, not start requests
        shadowOf(app).clearStartedServices();
        return services;
    }

    /** The running instance of a service class, or null. */
    @SuppressWarnings("unchecked")
    public static synchronized <T extends Service> T get(Class<T> type) {
        ServiceController<? extends Service> controller = owner == AppDriver.app() ? running.get(type.getName()) : null;
        return controller == null ? null : (T) controller.get();
    }

    /** Destroys the running services, the last created first. */
    public static synchronized void stopAll() {
        List<ServiceController<? extends Service>> controllers = new ArrayList<>(running.values());
        running.clear();
        for (int i = controllers.size() - 1; i >= 0; i--) {
            controllers.get(i).destroy();
        }
    }

    private static Service create(Application app, Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = running.get(name);
        if (controller == null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
                controller = Robolectric.buildService(type, intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            running.put(name, controller);
            Intent bind = new Intent().setComponent(intent.getComponent());
            IBinder binder;
            try {
                binder = controller.get().onBind(bind);
            } catch (RuntimeException refused) {
                // a service that cannot be bound (CollectionService throws)
                binder = null;
            }
            if (binder != null) {
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), binder);
            }
        }
        return controller.get();
    }
}
