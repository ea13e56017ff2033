/*
 * Turns SVG path strings into 24 by 24 dp Compose vector icons, filled black. Each path constant
 * feeds one lazy property through icon(), which parses the string into path nodes and wraps them
 * in a single-path vector, so the parsing happens once per icon.
 */
package io.nekohasekai.sfa.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathNode
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.unit.dp

object ChatIcons {
    /**
     * Each constant is SVG path syntax drawn on the 24-unit viewport that icon() sets, so
     * coordinates run from 0 to 24.
     */
    const val BACK = "M20,11H7.83l5.59,-5.59L12,4l-8,8 8,8 1.41,-1.41L7.83,13H20v-2z"
    const val CHAT = "M20,2H4c-1.1,0 -1.99,0.9 -1.99,2L2,22l4,-4h14c1.1,0 2,-0.9 2,-2V4c0,-1.1 -0.9,-2 -2,-2zM6,9h12v2H6V9zM14,14H6v-2h8v2zM18,8H6V6h12v2z"
    const val EDIT = "M3,17.25V21h3.75L17.81,9.94l-3.75,-3.75L3,17.25zM20.71,7.04c0.39,-0.39 0.39,-1.02 0,-1.41l-2.34,-2.34c-0.39,-0.39 -1.02,-0.39 -1.41,0l-1.83,1.83 3.75,3.75 1.83,-1.83z"
    const val MORE = "M12,8c1.1,0 2,-0.9 2,-2s-0.9,-2 -2,-2 -2,0.9 -2,2 0.9,2 2,2zM12,10c-1.1,0 -2,0.9 -2,2s0.9,2 2,2 2,-0.9 2,-2 -0.9,-2 -2,-2zM12,16c-1.1,0 -2,0.9 -2,2s0.9,2 2,2 2,-0.9 2,-2 -0.9,-2 -2,-2z"
    const val SEND = "M4,12l1.41,1.41L11,7.83V20h2V7.83l5.58,5.59L20,12l-8,-8 -8,8z"
    const val SUPPORT = "M12,2C6.48,2 2,6.48 2,12s4.48,10 10,10 10,-4.48 10,-10S17.52,2 12,2zM19.46,9.12l-2.78,1.15c-0.51,-1.36 -1.58,-2.44 -2.95,-2.94l1.15,-2.78C16.98,5.35 18.65,7.02 19.46,9.12zM12,15c-1.66,0 -3,-1.34 -3,-3s1.34,-3 3,-3 3,1.34 3,3S13.66,15 12,15zM9.13,4.54l1.17,2.78c-1.38,0.5 -2.47,1.59 -2.98,2.97L4.54,9.13C5.35,7.02 7.02,5.35 9.13,4.54zM4.54,14.87l2.78,-1.15c0.51,1.38 1.59,2.46 2.97,2.96l-1.17,2.78C7.02,18.65 5.35,16.98 4.54,14.87zM14.88,19.46l-1.15,-2.78c1.37,-0.51 2.45,-1.59 2.95,-2.97l2.78,1.17C18.65,16.98 16.98,18.65 14.88,19.46z"

    // Each icon is built lazily on first access. The holders are created here, but no icon is
    // built until its getter first asks for the value; after that every call returns the same
    // cached icon.
    val Chat: ImageVector by lazy { icon("chat", CHAT) }
    val Back: ImageVector by lazy { icon("back", BACK) }
    val Edit: ImageVector by lazy { icon("edit", EDIT) }
    val More: ImageVector by lazy { icon("more", MORE) }
    val Send: ImageVector by lazy { icon("send", SEND) }
    val Support: ImageVector by lazy { icon("support", SUPPORT) }

    /**
     * The name only labels the vector. A null path gives an icon with an empty path instead of
     * failing.
     */
    private fun icon(name: String, pathData: String?): ImageVector {
        var nodes: List<PathNode> = emptyList()
        if (pathData != null) {
            // Parse the SVG path data into vector path nodes.
            nodes = addPathNodes(pathData)
        }
        // The 24 dp size matches the 24 by 24 viewport, so one path unit draws as one dp. For
        // example, a point at 12,12 lands at the centre.
        return ImageVector.Builder(name, 24.dp, 24.dp, 24f, 24f)
            .addPath(nodes, fill = SolidColor(Color.Black))
            .build()
    }
}
