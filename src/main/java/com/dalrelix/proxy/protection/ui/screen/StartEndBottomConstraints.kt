/*
 * Stateless constraint block that pins an element to its parent's bottom and centers it
 * horizontally, linking start and end with default margins.
 */
package com.dalrelix.proxy.protection.ui.screen

import androidx.constraintlayout.compose.ConstrainScope

object StartEndBottomConstraints: Function1<ConstrainScope, Unit> {

    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.start.linkTo(constrainAs.parent.start)
        constrainAs.end.linkTo(constrainAs.parent.end)
        constrainAs.bottom.linkTo(constrainAs.parent.bottom)
    }
}
