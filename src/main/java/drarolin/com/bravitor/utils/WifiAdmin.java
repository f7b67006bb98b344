package drarolin.com.bravitor.utils;

/**
 * Wi-Fi administration of the Wi-Fi picker; the picker keeps a field of this type and works
 * through WifiSupport.
 */
public class WifiAdmin {
}
