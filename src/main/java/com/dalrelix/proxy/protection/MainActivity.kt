package com.dalrelix.proxy.protection

import android.net.ConnectivityManager
import android.net.Network
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.room.Room
import com.dalrelix.proxy.protection.data.vpn.VPN_STATE
import com.dalrelix.proxy.protection.db.base.FirstVpnDataBase
import com.dalrelix.proxy.protection.navigation.NavRoutes
import com.dalrelix.proxy.protection.repository.local.LocalRepository
import com.dalrelix.proxy.protection.ui.screen.BaseScreen
import com.dalrelix.proxy.protection.ui.theme.FirstVPNTheme
import com.dalrelix.proxy.protection.viewmodel.MainViewModel

/**
 * The app's one activity: it builds the database, the store and the view model, shows the screens
 * from the splash on, and reports a lost network to the view model.
 */
class MainActivity : ComponentActivity() {

    private lateinit var model: MainViewModel

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onLost(network: Network) {
            // Only a live tunnel is stopped and reported; with none there is nothing to lose.
            if (model.getConnectionState().value == VPN_STATE.CONNECTED) {
                model.lostNetwork()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                val db = Room.databaseBuilder(applicationContext, FirstVpnDataBase::class.java, DATABASE_NAME).build()
                @Suppress("UNCHECKED_CAST")
                return MainViewModel(applicationContext, LocalRepository.getInstance(applicationContext), db) as T
            }
        }
        model = ViewModelProvider(this, factory)[MainViewModel::class.java]
        getSystemService(ConnectivityManager::class.java)?.registerDefaultNetworkCallback(networkCallback)
        setContent {
            FirstVPNTheme {
                BaseScreen(model, NavRoutes.Splash.route)
            }
        }
    }

    override fun onDestroy() {
        getSystemService(ConnectivityManager::class.java)?.unregisterNetworkCallback(networkCallback)
        super.onDestroy()
    }

    companion object {
        const val DATABASE_NAME = "first_vpn_database"
    }
}
