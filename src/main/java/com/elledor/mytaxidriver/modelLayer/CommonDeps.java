/*
 * A base class that gives subclasses short accessors to services held by the DependencyRegistry
 * singleton. Each call looks the service up again instead of caching it, so a subclass always sees
 * what the registry holds at that moment. The static variants serve static methods of subclasses.
 */
package com.elledor.mytaxidriver.modelLayer;

import android.content.Context;

import com.elledor.mytaxidriver.activities.dialogs.IAlerts;
import com.elledor.mytaxidriver.coordinators.Router;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.modelLayer.enums.Vars;
import com.elledor.mytaxidriver.modelLayer.interactors.IChatroom;
import com.elledor.mytaxidriver.modelLayer.interactors.IConfigurator;
import com.elledor.mytaxidriver.modelLayer.interactors.IDriverAdministrator;
import com.elledor.mytaxidriver.modelLayer.interactors.IMaptalk;

public class CommonDeps {

    /**
     * getInstance() is used here with no null check, so callers that may run before the registry
     * is ready check it themselves, as TokenProvider does.
     */
    protected IConfigurator getConfig() {
        return DependencyRegistry.getInstance().configurator();
    }

    protected Router getRouter() {
        return DependencyRegistry.getInstance().router();
    }

    protected IDriverAdministrator getDriver() {
        return DependencyRegistry.getInstance().driver();
    }

    protected IChatroom getChatroom() {
        return DependencyRegistry.getInstance().chatroom();
    }

    protected Vars getVars() {
        return DependencyRegistry.getInstance().vars();
    }

    protected IAlerts getAlerts() {
        return DependencyRegistry.getInstance().alerts();
    }

    protected IMaptalk getMaptalk() {
        return DependencyRegistry.getInstance().maptalk();
    }

    protected Context getContext() {
        return DependencyRegistry.getInstance().context();
    }

    protected static Vars getStaticVars() {
        return DependencyRegistry.getInstance().vars();
    }

    protected static IConfigurator getStaticConfig() {
        return DependencyRegistry.getInstance().configurator();
    }

    protected static Router getStaticRouter() {
        return DependencyRegistry.getInstance().router();
    }
}
