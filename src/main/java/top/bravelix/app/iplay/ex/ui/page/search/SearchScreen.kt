package top.bravelix.app.iplay.ex.ui.page.search

import android.app.Application
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.serialization.Serializable
import top.bravelix.app.iplay.ex.presentation.Screen
import top.bravelix.app.iplay.ex.ui.utils.localBackStack

@Serializable
object SearchScreen: Screen {
    @Composable
    override fun Content() {
        val context = LocalContext.current
        val backStack = localBackStack.current
        // The cast uses applicationContext because LocalContext may be an Activity; viewModel()
        // reuses any stored instance, so the factory runs only on first creation.
        val viewModel: SearchViewModel = viewModel(
            factory = SearchViewModel.factory(
                context.applicationContext as Application
            )
        )
        SearchScreenContent(viewModel, backStack)
    }
}
