/*
 * Shared byte codes for the invocation protocol. Value types sit in the low three bits and an
 * array flag in bit 3. Security levels sit in bits 4 and 5. It also holds response tag bytes and
 * the open role.
 */
package jason;

public interface Constants {
    
    // Type Definitions
    byte TYPE_VOID = (byte) 0;
    byte TYPE_BYTE = (byte) 1;
    byte TYPE_BOOLEAN = (byte) 2;
    byte TYPE_SHORT = (byte) 3;
    byte TYPE_INT = (byte) 4;
    byte TYPE_OBJECT = (byte) 5;
    /**
     * TYPE_ARRAY is bit 3, and each array code is its element code plus 8. For example,
     * TYPE_SHORT_ARRAY 11 is 3 | 8, so decoders test the flag with a mask.
     */
    byte TYPE_ARRAY = (byte) 8;
    byte TYPE_BYTE_ARRAY = (byte) 9;
    byte TYPE_BOOLEAN_ARRAY = (byte) 10;
    byte TYPE_SHORT_ARRAY = (byte) 11;
    byte TYPE_INT_ARRAY = (byte) 12;
    byte TYPE_OBJECT_ARRAY = (byte) 13;
    
    // Security Modifiers
    byte SECURITY_PLAIN = (byte) 0x00;
    /**
     * These occupy bits 4 and 5, and 0x30 sets both. A mask with SECURITY_AUTHENTIC therefore
     * matches both signed levels.
     */
    byte SECURITY_CONFIDENTIAL = (byte) 0x10;
    byte SECURITY_AUTHENTIC = (byte) 0x20;
    byte SECURITY_CONFIDENTIAL_AUTHENTIC = (byte) 0x30;
    byte JDF_TAG = (byte) 0x7E; // 0x7E     ~   TAG_JDF
    byte FCI_TAG = (byte) 0x6F; // 0x6F		o	TAG_FCI
    byte APPLICATION_DATA_TAG = (byte) 0x6E; // 0x6E		n	TAG_APPLICATION_DATA
    byte JC_RMI_DATA_TAG = (byte) 0x5E; //0x5E		^	TAG_JC_RMI_DATA
    byte NORMAL_TAG = (byte) 0x81; // 0x81		 	TAG_NORMAL
    
    //Roles of session;
    byte ANYBODY = (byte) 0x00; 	
}
