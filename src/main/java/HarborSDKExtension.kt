/*
 * Adds a HarborSDK extension whose getFlavor always returns the constant "Base".
 */
import com.dalravia.sdk.PublicInterface.HarborSDK

fun HarborSDK.getFlavor() = "Base"
