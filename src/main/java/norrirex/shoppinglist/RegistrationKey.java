package norrirex.shoppinglist;

import java.util.Date;

/**
 * Validates registration numbers and provides the trial period checks.
 * A registration number consists of two checksum characters followed by the key characters.
 */
class RegistrationKey
{
    
    /**
     * The key length, not counting the two leading checksum characters.
     */
    private int keyLength; // Number of characters in the key
    private int multiplier; // Modulus applied to the product of the key characters
    private int offsetA; // Simple offset used in encoding
    private int offsetB; // Simple offset used in encoding

    /**
     * Construct a new registration key checker.
     * @param len The number of characters in the registration key not
     * counting the two leading checksum characters.
     * @param mul The modulus applied to the product of the character values
     * of the key before it is taken mod 37.
     * @param oA An offset used in the first checksum equation.
     * @param oB An offset used in the second checksum equation.
     */
    protected RegistrationKey (int len, int mul, int oA, int oB)
    {
        keyLength = len;
        multiplier = mul;
        offsetA = oA;
        offsetB = oB;
    } // End Constructor

    /**
     * Check whether a registration number is valid: it must have the right format, its key
     * must be above the limit, and the two leading checksum characters must satisfy both
     * checksum equations.
     * @param registrationKey The registration number to check.
     * @return Whether or not the specified registration number is valid.
     */
    protected boolean isValidKey (String registrationKey)
    {
        // We convert all serial numbers to upper case
        registrationKey = registrationKey.toUpperCase();
        // Trimming follows upper-casing, and the format check then requires exactly keyLength+2
        // characters.
        registrationKey = registrationKey.trim(); // Just in case
        if (hasValidFormat (registrationKey))
        {
            // hasValidFormat guarantees this substring has exactly keyLength characters.
            String key = registrationKey.substring (2, registrationKey.length()); // Skip past the checksum characters
            // Despite its name, isBelowLimit returns true only when the key compares greater than
            // the limit, and only then are the checksums evaluated.
            if (isBelowLimit (key))
            {
                // Perform some simple calculations and return whether or not the calculations return legal values
                int checksumA = charValue (registrationKey.charAt(0)); // The first checksum character
                int checksumB = charValue (registrationKey.charAt(1)); // The second checksum character
                // Both p and q are reduced into the range 0..36.
                int p = sumOfChars (key);
                int q = productOfChars (key);
                // Both checksum equations must hold for the number to be valid.
                if (checksumA (checksumA, checksumB, p, q) && checksumB (checksumA, checksumB, p, q)) return true;
            } // End if the key passed the limit
        } // end if the key had a valid format.
        return false;
    } // End isValidKey method

    // Modulo that never returns a negative value
    private int mod (long dividend, long divisor)
    {
        // In Java, % keeps the sign of the dividend. For example, -3 % 37 = -3, which becomes 34
        // here.
        int result = (int) (dividend % divisor); // Get the default value
        if (result < 0) result += divisor; // Transform negative values to positive values
        return result;
    }
    
    // First checksum equation; allows a difference of 0 or 1
    private boolean checksumA (int checksumA, int checksumB, int p, int q)
    {
        
        // Passes when a+b+p is congruent to offsetA or offsetA-1 mod 37. For example, with offsetA
        // = 5, a sum congruent to 5 or 4 is accepted.
        return ( (mod (checksumA + checksumB + p - offsetA, 37)) == 0)
                ||
                ((mod (checksumA + checksumB + p - offsetA + 1, 37)) == 0);
    } // End checkSumA method
    
    // Second checksum equation
    private boolean checksumB (int checksumA, int checksumB, int p, int q)
    {
        // Passes when a-b-q is congruent to offsetB mod 37.
        return mod (checksumA - checksumB - q - offsetB, 37) == 0;

    } // End checkSumB method
    
    // Return whether registrationKey has the right length and only digits, upper case letters and hyphens
    private boolean hasValidFormat (String registrationKey)
    {
        // String.matches does not exist before Java 1.4, so on 1.3 a hand-written loop enforces
        // the same rule: keyLength+2 characters, each a digit, an upper-case letter or a hyphen.
        if (!(System.getProperty("java.specification.version").equals("1.3")))
        {
            return registrationKey.matches ("[0-9A-Z\\-]{"+String.valueOf(keyLength+2)+"}"); // length of key plus two checksum characters
        } // Using a more recent version of Java - use regular expressions
        else 
        {
            boolean isValid = true;
            if (registrationKey.length() == keyLength+2)
            {
                // The loop does not stop at the first bad character, but the result is the same.
                for (int i = 0; i < keyLength+2; i++)
                {
                    char c = registrationKey.charAt(i);
                    if (!(((c >= '0') && (c <= '9')) || ((c >= 'A') && (c <= 'Z')) || (c == '-')))
                    {
                        isValid = false;
                    } // End if this character is illegal
                } // End for each character
            } // End if the key is of correct length
            else isValid = false;
            return isValid;
        }
    } // end hasValidFormat method
    
    // Return the value of a character -- used to map characters to integer values
    private int charValue (char c)
    {
        // Digits map to 0-9, letters A-Z to 10-35, and anything else to 36. After the format
        // check, anything else can only be '-'. For example, 'A' gives 10 and '-' gives 36, so
        // every value fits below 37.
        if (c >= '0' && c <= '9') return c - '0';
        else if (c >= 'A' && c <= 'Z') return (c - 'A') + 10;
        else return 36;
    }

    // Compares the key with a fixed limit, starting from the last character.
    // Returns true only if the key is greater than the limit.
    private boolean isBelowLimit (String key)
    {
        boolean result = false; // assume that the key doesn't exceed the limit
        boolean notYet = true;
        // The scan runs from the last character to the first, so the last character is the most
        // significant. The first differing position decides, and a key equal to the limit returns
        // false.
        for (int i = keyLength-1; notYet && (i >= 0); i--)
        {
            // The limit string has 8 characters, so a keyLength above 8 would make charAt throw
            // here.
            if (charValue(key.charAt(i)) < charValue ("UHJM-PXI".charAt(i)))
            {
                notYet = false;
            } // End if we're below the limit
            else if (charValue(key.charAt(i)) > charValue ("UHJM-PXI".charAt(i)))
            {
                notYet = false;
                result = true;
            }
        }
        return result;
    } // End isBelowLimit method
    
    // Return the sum of the character values of the key mod 37.
    private int sumOfChars (String key)
    {
        // Before the reduction the sum is at most 36 * keyLength.
        int p = 0;
        for (int i = 0; i < keyLength; i++)
        {
            p = p + charValue (key.charAt(i));
        } // End for each key character
        p = mod (p, 37);
        return p;
    } // End sumOfChars method
    
    // Return the product of the character values of the key mod multiplier, then mod 37.
    private int productOfChars (String key)
    {
        // Any '0' in the key makes the product, and therefore q, zero.
        long q = 1;
        int factor = 0;
        for (int i = 0; i < keyLength; i++)
        {
            factor = charValue(key.charAt(i));
            q = q * factor;
        } // End for each key character
        // The product is reduced mod multiplier first, then mod 37.
        q = mod (q, multiplier);
        q = mod (q, 37);
        return (int)q;
    } // End productOfChars method

    /**
     * Returns the number of days left in the trial period.
     * @return The number of days left in the trial period.
     */
    public static int daysLeft()
    {
        // The trial period is 46 days (3974400000 ms)
        return (int)((Long.parseLong (ShoppingList.getPreference("trialDate"))+3974400000L -
                            new Date().getTime())/(1000L*60*60*24)); 
    }

    /**
     * Returns whether the trial period is expired.
     * @return Whether the trial period is expired.
     */
    public static boolean isTrialExpired()
    {
        // The comparison is strict, so at the exact end instant the trial is not yet expired.
        // trialDate must parse as a long, or NumberFormatException is thrown.
        return Long.parseLong(ShoppingList.getPreference("trialDate"))+3974400000L < new Date().getTime();
    }

    /**
     * Returns whether the trial period starting at the specified date is expired.
     * @param dateNum The start date in milliseconds.
     * @return Whether the specified date is expired.
     */
    public static boolean isExpired(long dateNum)
    {
        return dateNum+3974400000L < new Date().getTime();
    }

    /**
     * Returns whether an unregistered installation's trial key has expired.
     * @param key The trial key.
     * @return If the program is registered or the key isn't an <i>UNREGISTERED</i> key, <tt>false</tt>.
     * Otherwise, <tt>true</tt> if the trial period starting at the key's date has expired.
     */
    public static boolean isUnregisteredExpired(String key)
    {
        // Get the ticks indicated in the key
        return !ShoppingList.isRegistered() && key.startsWith("UNREGISTERED")
               && isExpired(Long.parseLong(key.substring("UNREGISTERED".length(), key.length())));
    }

    /**
     * Normalizes the trial key.
     * @param key The trial key.
     * @return If the product is registered, <i>REGISTERED</i>. Otherwise the given key if it is an
     * <i>UNREGISTERED</i> key older than the <tt>trialDate</tt> preference, else <i>UNREGISTERED</i>
     * with the <tt>trialDate</tt> preference appended.
     */
    public static String normalizeTrialKey(String key)
    {
        // A registered copy always gets "REGISTERED", whatever key is passed.
        if (ShoppingList.isRegistered())
        {
            return "REGISTERED";
        } // This is a registered version
        // Keep an existing key whose date is older than the stored trial date
        else if (key != null && key.startsWith("UNREGISTERED")         
                 && Long.parseLong(key.substring("UNREGISTERED".length(), key.length())) <
                    Long.parseLong(ShoppingList.getPreference("trialDate")))
        {
            // Of the key's date and the trialDate preference, the earlier one is kept. For
            // example, a key ending in 1000 against a trialDate of 2000 is returned unchanged.
            return key;
        } // If we have an older "UNREGISTERED" key
        else return "UNREGISTERED"+ShoppingList.getPreference("trialDate");
    } // End normalizeTrialKey

} // End RegistrationKey class
