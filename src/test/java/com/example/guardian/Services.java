/*
 * Replays the start and stop requests that Robolectric records for the current Application as real
 * service lifecycles through ServiceController. The static maps, keyed by class name, hold one
 * controller and one binder per service. They are reset whenever AppDriver.app() returns a
 * different Application; at that point every manifest service is registered with a CreateOnBind
 * binder, so a bind can reach a service that was never started. run() drains the recorded intents,
 * and both it and CreateOnBind go through create() under the class lock, so each service is built
 * once whichever arrives first.
 */
package com.example.guardian;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the app's services the way Android does (Robolectric only records a startService): each
 * service is created once, when a start request names it or when it is first bound; a bind
 * reaches that instance; each start request gets its onStartCommand, a stopService destroys it.
 * As Android queues them, the requests made so far are all created, then started, before the
 * binds they make are delivered (on the main looper). Used by the tests that need the background services and by the start
 * command; {@link #stopAll()} destroys them (call it after each such test: the push service keeps
 * a broker connection).
 */
public final class Services {
    /**
     * Controllers by service class name, in creation order; this insertion order is what lets
     * stopAll() destroy the newest first.
     */
    private static final Map<String, ServiceController<? extends Service>> running = new LinkedHashMap<>();
    /**
     * The binder each created service returned from onBind, by class name; it is absent when
     * onBind threw or returned null, and CreateOnBind then answers null.
     */
    private static final Map<String, IBinder> binders = new LinkedHashMap<>();
    /**
     * The Application the maps belong to; while it differs from AppDriver.app(), get() answers
     * null and the next run() drops the maps.
     */
    private static Application owner;
    /**
     * Counts up across all run() calls and is never reset here, so the first request ever
     * delivered gets 1, the next 2, and so on.
     */
    private static int startId;

    private Services() {
    }

    /**
     * Runs the start requests the app has made since the last call and destroys the services it
     * has stopped; returns the services the requests named.
     */
    public static synchronized List<Service> run() {
        Application app = AppDriver.app();
        // A new Application empties the maps without destroying the old controllers, then
        // registers CreateOnBind for every manifest service of the new one.
        if (owner != app) {
            running.clear();
            binders.clear();
            owner = app;
            bindable(app);
        }
        List<Intent> requests = new ArrayList<>();
        Intent request;
        // Drains Robolectric's queue of recorded start intents completely, even the ones that are
        // not kept.
        while ((request = shadowOf(app).getNextStartedService()) != null) {
            ComponentName component = request.getComponent();
            // Only explicit intents naming a component in the app's own package are kept; implicit
            // or foreign ones are dropped.
            if (component != null && app.getPackageName().equals(component.getPackageName())) {
                requests.add(request);
            }
        }
        List<Service> services = new ArrayList<>();
        // Every request is created before any is started, so two requests for one service yield
        // the same instance twice in the list, and each still gets its own onStartCommand.
        for (Intent intent : requests) {
            services.add(create(app, intent.getComponent()));
        }
        for (int i = 0; i < requests.size(); i++) {
            // Flags are 0 and the returned value is ignored, so a service's START_STICKY or
            // similar answer has no effect.
            services.get(i).onStartCommand(requests.get(i), 0, ++startId);
        }
        // what the services' own callbacks added to the list are their binds, not start requests
        shadowOf(app).clearStartedServices();
        // a service stopped with stopService (not bound by anyone here) is destroyed
        Intent stopped;
        // A stop for a service that was never created here, or was already stopped, finds no
        // controller and is skipped.
        while ((stopped = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = stopped.getComponent() == null ? null
                    : running.remove(stopped.getComponent().getClassName());
            if (controller != null) {
                binders.remove(stopped.getComponent().getClassName());
                controller.destroy();
            }
        }
        return services;
    }

    /** The running instance of a service class, or null. */
    @SuppressWarnings("unchecked")
    public static synchronized <T extends Service> T get(Class<T> type) {
        // The key is the class's binary name, the same one create() takes from the component's
        // class name.
        ServiceController<? extends Service> controller = owner == AppDriver.app() ? running.get(type.getName()) : null;
        return controller == null ? null : (T) controller.get();
    }

    /** Destroys the running services, the last created first. */
    public static synchronized void stopAll() {
        // The list is copied before the map is cleared, so a destroy callback that reaches
        // Services sees no running services; binders is left untouched.
        List<ServiceController<? extends Service>> controllers = new ArrayList<>(running.values());
        running.clear();
        // Destroys in reverse creation order, so a service created during another's start is
        // destroyed before it.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            controllers.get(i).destroy();
        }
    }

    /** Every service of the manifest can be bound; the first bind creates it (BIND_AUTO_CREATE). */
    private static void bindable(Application app) {
        try {
            ServiceInfo[] services = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
            // A manifest without services gives a null array, which is treated as empty.
            for (ServiceInfo info : services == null ? new ServiceInfo[0] : services) {
                ComponentName component = new ComponentName(app.getPackageName(), info.name);
                register(app, component, new CreateOnBind(app, component));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Turns the checked lookup failure into an unchecked one, so callers need no throws
            // clause.
            throw new IllegalStateException(e);
        }
    }

    private static void register(Application app, ComponentName component, IBinder binder) {
        // Robolectric then answers a bindService naming this component with the given binder;
        // registering again for the same component replaces the earlier binder, which is how
        // create() swaps CreateOnBind for the service's own.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(component), component, binder);
    }

    /**
     * Returns the single instance of the service, building, creating and binding it on first use;
     * later calls for the same class only return the existing instance.
     */
    private static synchronized Service create(Application app, ComponentName component) {
        ServiceController<? extends Service> controller = running.get(component.getClassName());
        if (controller == null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(component.getClassName());
                // buildService only constructs and attaches the service; onCreate is called
                // directly below, so work it posts is not run yet.
                controller = Robolectric.buildService(type, new Intent().setComponent(component));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // The controller is stored before onCreate, so a start or bind that reaches create()
            // again during onCreate finds it instead of building a second one.
            running.put(component.getClassName(), controller);
            // onCreate without the controller's idling: what it posts runs after the requests
            controller.get().onCreate();
            IBinder binder;
            try {
                // onBind is called once, here, and not per bind; the binder it returns is what
                // every later bind receives.
                binder = controller.get().onBind(new Intent().setComponent(component));
            } catch (RuntimeException refused) {
                // a service that cannot be bound (CollectionService throws)
                binder = null;
            }
            if (binder != null) {
                binders.put(component.getClassName(), binder);
                // Replaces this component's CreateOnBind, so later binds get the real binder
                // directly.
                register(app, component, binder);
            }
        }
        return controller.get();
    }

    /**
     * What a bind gets before the service runs: the service is created when the client first asks
     * for its interface (AIDL asInterface, in onServiceConnected), and the bind then reaches it.
     */
    private static final class CreateOnBind extends Binder {
        private final Application app;
        private final ComponentName component;

        CreateOnBind(Application app, ComponentName component) {
            this.app = app;
            this.component = component;
        }

        /**
         * The client's asInterface calls this with its descriptor; the first call builds the
         * service under the class lock and hands back the real binder's local interface. When the
         * service gave no binder, it answers null, and asInterface then falls back to a proxy over
         * this Binder.
         */
        @Override
        public IInterface queryLocalInterface(String descriptor) {
            IBinder binder;
            synchronized (Services.class) {
                create(app, component);
                binder = binders.get(component.getClassName());
            }
            return binder == null ? null : binder.queryLocalInterface(descriptor);
        }
    }
}
