/*
 * Pairs a tile overlay's id with a maps callback API instance.
 */
package overlays

import io.flutter.plugins.googlemaps.MapsCallbackApi

class TileOverlayController(@JvmField val overlayId: String, @JvmField val callbackApi: MapsCallbackApi)
