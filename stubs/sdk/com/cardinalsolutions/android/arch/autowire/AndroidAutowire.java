// Replacement for the AndroidAutowire library's AndroidAutowire (outside code no registry
// serves): by reflection sets each @AndroidView field to the view with that id, for the fields
// declared from the object's own class up to and including the given class.
package com.cardinalsolutions.android.arch.autowire;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import java.lang.reflect.Field;

public class AndroidAutowire {

    private interface ViewFinder {
        View find(int id);
    }

    public static void autowire(final Activity activity, Class<?> baseClass) {
        wire(activity, baseClass, new ViewFinder() {
            @Override
            public View find(int id) {
                return activity.findViewById(id);
            }
        });
    }

    public static void autowireFragment(Fragment fragment, Class<?> baseClass, View contentView, Context context) {
        wireFromView(fragment, baseClass, contentView);
    }

    public static void autowireView(View view, Class<?> baseClass, Context context) {
        wireFromView(view, baseClass, view);
    }

    private static void wireFromView(Object target, Class<?> baseClass, final View root) {
        wire(target, baseClass, new ViewFinder() {
            @Override
            public View find(int id) {
                return root.findViewById(id);
            }
        });
    }

    private static void wire(Object target, Class<?> baseClass, ViewFinder finder) {
        for (Class<?> clazz = target.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                AndroidView annotation = field.getAnnotation(AndroidView.class);
                if (annotation != null) {
                    field.setAccessible(true);
                    try {
                        field.set(target, finder.find(annotation.value()));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException("cannot set field " + field.getName(), e);
                    }
                }
            }
            if (clazz == baseClass) {
                break;
            }
        }
    }
}
