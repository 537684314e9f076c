package com.alnero.qqq.frontend.android.mobileapp.ui.apps

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.alnero.qqq.frontend.android.core.model.metadata.QAppMetaData
import com.alnero.qqq.frontend.android.core.model.metadata.QInstance
import com.alnero.qqq.frontend.android.mobileapp.ui.QNavigator

/*******************************************************************************
 ** home screen of the instance (no app given) or of one app: its tile grid
 *******************************************************************************/
@Composable
fun QAppHome(qInstance: QInstance, modifier: Modifier = Modifier, app: QAppMetaData? = null, qNavigator: QNavigator? = null)
{
   QAppHomeGridLayout(qInstance, modifier, app, qNavigator)
}
