package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

/**
 * Initializers keep insertion order. For one class, the one added last wins.
 */
class ViewModelFactoryBuilder{
    private val initializerList = ArrayList<ViewModelInitializer<*>>()

    fun <T: ViewModel> addInitializer(clazz: KClass<T>, initializer: (CreationExtras) -> T){
        initializerList.add(
            ViewModelInitializer(clazz.java, initializer)
        )
    }

    /**
     * The factory gets a copied array, so later additions don't reach it.
     */
    fun build(): ViewModelProvider.Factory {
        return InitializerViewModelFactory(*initializerList.toTypedArray())
    }

}
