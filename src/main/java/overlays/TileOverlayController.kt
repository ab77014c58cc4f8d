package overlays

import io.flutter.plugin.platform.p_2

class TileOverlayController(@JvmField val overlayId: String, @JvmField val callbackApi: p_2)
