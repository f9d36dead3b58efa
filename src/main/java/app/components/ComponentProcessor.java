/*
 * Rebuilds a registrar's component list, replacing each named component with a copy that carries a
 * ComponentWrapper built from its name and the original. Unnamed components pass through
 * unchanged, and the output keeps the registrar's order.
 */
package app.components;

import com.google.firebase.components.ComponentRegistrar;

import java.util.ArrayList;
import java.util.List;

import wrappers.ComponentWrapper;

import components.Component;
import components.ComponentInterceptor;

public class ComponentProcessor implements ComponentInterceptor {
    @Override
    public List<Component<?>> process(ComponentRegistrar componentRegistrar) {
        ArrayList arrayList = new ArrayList();
        for (Component component : componentRegistrar.getComponents()) {
            String str = component.name;
            if (str != null) {
                // Every other field is copied from the original; only the sixth constructor
                // argument becomes the wrapper, which holds both the name and the original
                // component.
                component = new Component(str, component.providedInterfaces, component.dependencies, component.instantiation, component.type, new ComponentWrapper(str, component), component.publishedEvents);
            }
            arrayList.add(component);
        }
        return arrayList;
    }
}
