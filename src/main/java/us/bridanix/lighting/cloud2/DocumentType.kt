package us.bridanix.lighting.cloud2

/**
 * A legal document the user consents to; the name is sent as is.
 */
enum class DocumentType {
    TERMS_OF_USE,
    PRIVACY_POLICY
}
