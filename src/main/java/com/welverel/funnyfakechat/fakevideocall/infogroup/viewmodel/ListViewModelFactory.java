/*
 * Supplies a ViewModelProvider with one ListViewModel shared by all factory instances. On the
 * first request, create stores it in a static map under the key "ListViewModel" and returns that
 * same object afterwards. The nested registry reads and writes that same static map, which the
 * static block builds when the class loads.
 */
package com.welverel.funnyfakechat.fakevideocall.infogroup.viewmodel;

import kotlin.jvm.internal.Intrinsics;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.util.HashMap;

public final class ListViewModelFactory implements ViewModelProvider.Factory {
    private static final HashMap<String, ViewModel> viewModels;
    public static final ListViewModelFactory.ViewModelRegistry registry;

    public static final HashMap getViewModels() {
        return viewModels;
    }

    // Always hands out one shared ListViewModel, cached under its key
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        Intrinsics.checkNotNullParameter(modelClass, "modelClass");
        // isAssignableFrom accepts ListViewModel and any of its supertypes, so a request for
        // ViewModel.class also gets the shared instance; any other class reaches the throw.
        if (modelClass.isAssignableFrom(ListViewModel.class)) {
            if (!ListViewModelFactory.viewModels.containsKey("ListViewModel")) {
                registry.putViewModel("ListViewModel", new ListViewModel());
            }

            return (T) registry.getViewModel("ListViewModel");
        } else {
            throw new IllegalArgumentException("Unknown ViewModel class");
        }
    }

    static {
        registry = new ListViewModelFactory.ViewModelRegistry();
        viewModels = new HashMap();
    }

    public static final class ViewModelRegistry {
        public final ViewModel getViewModel(String key) {
            Intrinsics.checkNotNullParameter(key, "key");
            return (ViewModel) this.getViewModels().get(key);
        }

        public final void putViewModel(String key, ViewModel viewModel) {
            Intrinsics.checkNotNullParameter(key, "key");
            Intrinsics.checkNotNullParameter(viewModel, "viewModel");
            this.getViewModels().put(key, viewModel);
        }

        /**
         * Delegates to the outer static map, so the registry and the factory share one cache for
         * the whole process.
         */
        public final HashMap getViewModels() {
            return ListViewModelFactory.getViewModels();
        }

        private ViewModelRegistry() {
        }
    }
}
