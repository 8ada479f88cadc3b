package com.zaltadex.mobile.util;

import java.util.Comparator;
import java.util.Vector;

/**
 * A collection of utility methods.
 */
public class GUtil
{
    /**
     * BOM little endian byte.
     */
    public static final byte BOM_FIRST_BYTE_LITTLE_ENDIAN = (byte) 0xFF;

    /**
     * BOM big endian byte.
     */
    public static final byte BOM_FIRST_BYTE_BIG_ENDIAN = (byte) 0xFE;

    /**
     * The minimum size of subfile (partition) that should be sorted using the insertion sort.
     */
    private static final int MIN_SUBFILE_SIZE = 15;

    /**
     * Reorders the input array by starting with the index and going to the end of the array, then continuing at the
     * beginning of the array to the indexed element.
     * @param index the index of the element that becomes the first element.
     * @param arr Object[] the input array.
     * @return the input array with elements arranged with starting index as the new beginning of the array.
     */
    public static Object[] reorderArray(int index, Object[] arr)
    {
        // The same array, not a copy, is returned for index 0, a null or empty array, or an index
        // at or past the end.
        Object[] retArr = arr;

        if ((index != 0) && (arr != null) && (arr.length >= 1) && (index < arr.length))
        {
            retArr = new Object[arr.length];

            int ii = 0;
            int jj;

            // Example: index 2 on [a,b,c,d,e] gives [c,d,e,a,b].
            for (jj = index; jj < arr.length; jj++, ii++)
            {
                retArr[ii] = arr[jj];
            }

            jj = 0;
            while (ii < arr.length)
            {
                retArr[ii++] = arr[jj++];
            }
        }

        return retArr;
    }

    /**
     * Determines whether this string ends with the specified suffix by comparing the regions ignoring case of these two
     * strings.
     * @param s1 the first string.
     * @param end the suffix to test.
     * @return true or false.
     * @throws NullPointerException  if <code>end</code> is <code>null</code>.
     **/
    public static boolean endsWithIgnoreCase(String s1, String end)
    {
        // If end is longer than s1, the start offset is negative and regionMatches returns false
        // instead of throwing.
        return s1.regionMatches(true, s1.length() - end.length(), end, 0, end.length());
    }

    /**
     * Search for instances of an exact string within another string, not case sensitive.
     *
     * @param srcStr The string in which to search.
     * @param token The string to search for.
     *
     * @return -  -1 if the token string was not found, otherwise the index within the string of the first instance.
     */

    public static int indexOfIgnoreCase(String srcStr, String token)
    {
        if ((srcStr == null) || (token == null))
        {
            return -1;
        }

        // Both strings are lowercased in the default locale. The result is an index into the
        // lowercased source.
        return (srcStr.toLowerCase()).indexOf(token.toLowerCase());
    }

     /**
     * Get a UTF-16 character string from a sub-region of a byte array.
     *
     * Note:  a trailing null character within the requested range is dropped.
     *
     * @param bom - BOM first byte, LE and BE supported.
     *
     * @param src - The input byte array.
     *
     * @param index - Offset into the input byte array from which to start the
     * translation.
     *
     * @param nchars - The number of characters (NOT BYTES) to convert.
     *
     * @param defaultValue - The defaultValue to return for invalid input.
     *
     * @return - a UTF-16 string composed from the input byte array.
     */

    public static String getUtf16String(byte bom, byte[] src, int index, int nchars, String defaultValue)
    {
        // defaultValue is returned when nchars is zero or negative, or when any character fails
        // the range check.
        String result = defaultValue;

        if (nchars > 0)
        {
            // check for trailing zero character

            if ((src[(nchars * 2) + index - 2] == 0) && (src[(nchars * 2) + index - 1] == 0))
            {
                // Both bytes of the last character in the range are zero, so that character is
                // dropped. For example, index 0 with nchars 3 tests bytes 4 and 5.
                nchars--;
            }

            char[] dst = new char[nchars];

            int srcIndex = index;

            // Any bom value other than the little-endian marker is read as big-endian.
            if (bom == BOM_FIRST_BYTE_LITTLE_ENDIAN)
            {
                for (int ii = 0; ii < nchars; ii++)
                {
                    // check for character out of ascii range

                    if ((src[srcIndex + 1] & 0x80) == 0x80)
                    {
                        // One rejected character discards the whole string, not just that
                        // character.
                        return defaultValue;
                    }

                    dst[ii] = (char) ((src[srcIndex + 0] & 0xFF) | (src[srcIndex + 1] << 8));
                    // Two bytes per character. The range read is index to index + 2*nchars - 1,
                    // and the caller must ensure it lies inside src.
                    srcIndex += 2;
                }
            }
            else
            {
                for (int ii = 0; ii < nchars; ii++)
                {
                    // check for character out of ascii range

                    if ((src[srcIndex + 0] & 0x80) == 0x80)
                    {
                        return defaultValue;
                    }

                    dst[ii] = (char) ((src[srcIndex + 1] & 0xFF) | (src[srcIndex + 0] << 8));
                    srcIndex += 2;
                }
            }

            try
            {
                result = new String(dst);
            }
            catch (Exception e)
            {
            }
        }

        return result;
    }

    /**
     * Determines if the input character is alphabetic.
     *
     * @return true or false.
     */

    public static boolean isAlpha(char ch)
    {
        // Only ASCII letters count; accented and other non-ASCII letters return false.
        return (('a' <= ch) && (ch <= 'z')) || (('A' <= ch) && (ch <= 'Z'));
    }

    /**
     * Determines if the input character is alphabetic or numeric.
     *
     * @return true or false.
     */

    public static boolean isAlphaNum(char ch)
    {
        return (('0' <= ch) && (ch <= '9')) || (('a' <= ch) && (ch <= 'z')) || (('A' <= ch) && (ch <= 'Z'));
    }

    /**
     * Strips the input string of non-alphabetic or numeric characters.
     *
     * @return string for which non-alpha or non-num chars have been deleted
     */

    public static String keepAlphaNumOnly(String str)
    {
        char ch;
        String retStr = str;
        int ii = 0;

        // ii advances only when a character is kept, because a removal shifts the next character
        // into position ii.
        while (ii < retStr.length())
        {
            ch = retStr.charAt(ii);
            if (!GUtil.isAlphaNum(ch))
            {
                // Each removal builds a new string, so the cost grows with length times the number
                // of removals.
                retStr = (retStr.substring(0, ii)) + (retStr.substring(ii + 1, retStr.length()));
            }
            else
            {
                ii++;
            }
        }

        return retStr;
    }

    /**
     * Orders the input array alphabetically.
     *
     * @param strs String[] the input array.
     * @return an integer array which is a parallel array indexing the alphabetical order of the input array.
     */
    public static int[] orderAlphabetical(String[] strs)
    {
        // The sorted strings are kept into this vector.

        Vector v = new Vector();

        // order[k] ends up as the original index of the k-th smallest string. For example,
        // ["b","a","c"] gives [1,0,2].
        int[] order = new int[strs.length];

        // Add the first entries to the vector and keep the initial order.

        for (int ii = 0; ii < strs.length; ii++)
        {
            v.addElement(strs[ii]);

            order[ii] = ii;
        }

        // Do an insertion sort...but keep track of position order.

        for (int ii = 1; ii < v.size(); ++ii)
        {
            String current = (String) v.elementAt(ii); // marks the element v[ii]

            int currentPosition = ii; // keeps the position in the list

            int jj = ii;

            // compareTo is case-sensitive, so "Z" sorts before "a". The strict > keeps equal
            // strings in their original order. A null element throws NullPointerException.
            while ((jj > 0) && (((String) v.elementAt(jj - 1)).compareTo(current)) > 0)
            {
                v.setElementAt((String) v.elementAt(jj - 1), jj);

                order[jj] = order[jj - 1];

                --jj; // move one position back
            }

            // finished finding the position for our element 'current'

            v.setElementAt(current, jj);

            order[jj] = currentPosition;
        }

        return order;
    }

    /**
     * Parses the String input to an int, returning zero if it cannot be parsed.
     * @param input the String input.
     * @return the parsed value or zero.
     */
    public static int parseIntSafe(String input)
    {
        int output = 0;

        try
        {
            // Null, non-numeric and out-of-range input all give 0, so a parsed 0 cannot be told
            // apart from a failure.
            output = Integer.parseInt(input);
        }
        catch (Exception e)
        {
        }

        return output;
    }

    /**
     * Strips null-terminated characters from a string.
     * @param input the input string.
     */
    public static String stripNullTerminatingChars(String input)
    {
        String output = input;

        // Everything from the first '\0' onward is dropped, not only trailing nulls: "ab\0cd"
        // becomes "ab".
        int nullIndex = input.indexOf('\0');

        if (nullIndex >= 0)
        {
            output = input.substring(0, nullIndex);
        }

        return output;
    }

    /**
     * Truncates a string to a specified maximum length.
     * @param input the input string.
     * @param maxLength the maximum length.
     */
     public static String truncateString(String input, int maxLength)
     {
         String output = input;

         if (input.length() > maxLength)
         {
             output = input.substring(0, maxLength);
         }

         return output;
     }

     /**
      * Removes an array item.
      * @param array Object[] the input array.
      * @param index the removal item index.
      */
     public static Object[] removeArrayItem(Object[] array, int index)
     {
         Object[] output = array;

         // An out-of-range index returns the same array, not a copy.
         if ((index >= 0) && (index < array.length))
         {
             output = new Object[array.length - 1];

             int jj = 0;

             for (int ii = 0; ii < array.length; ii++)
             {
                 if (ii != index)
                 {
                     output[jj++] = array[ii];
                 }
             }
         }

         return output;
     }

     /**
      * Integer to byte array.
      * @param value int the integer value.
      * @param b byte[] the byte array.
      * @param offset int the byte array offset.
      */
     public static void intToByteArray(int value, byte[] b, int offset) {
         // Big-endian, most significant byte first, writing four bytes from offset. For example,
         // 0x01020304 becomes 01 02 03 04.
         b[offset++] = (byte) (value >>> 24);
         b[offset++] = (byte) (value >>> 16);
         b[offset++] = (byte) (value >>> 8);
         b[offset++] = (byte) value;
     }

     /**
      * Converts the byte array to a signed integer.
      * @param b byte[] the byte array.
      * @param offset int the byte array offset.
      * @return the integer.
      */
     public static final int byteArrayToInt(byte [] b, int offset)
     {
         // The first byte is left unmasked so its sign carries into the result; the rest are
         // masked to 0..255. For example, FF FF FF FE gives -2.
         return (b[offset] << 24) + ((b[offset + 1] & 0xFF) << 16) + ((b[offset + 2] & 0xFF) << 8) + (b[offset + 3] & 0xFF);
     }

     /**
      * Converts the integer array to a byte array.
      * @param intArray int[] the integer array.
      * @return an equivalent byte array.
      */
     public static final byte [] intArrayToByteArray(int [] intArray)
     {
         byte [] byteArray = new byte[intArray.length * 4];

         for (int ii = 0; ii < intArray.length; ii ++)
         {
             intToByteArray(intArray[ii], byteArray, (ii * 4));
         }

         return byteArray;
     }

     /**
      * Converts the byte array to an integer array.
      * @param byteArray byte[] the byte input array.
      * @return an equivalent integer array.
      */
     public static final int [] byteArrayToIntArray(byte [] byteArray)
     {
         // Trailing bytes beyond a multiple of four are ignored: 10 bytes yield 2 ints.
         int [] intArray = new int[byteArray.length / 4];

         for (int ii = 0; ii < intArray.length; ii ++)
         {
             intArray[ii] = byteArrayToInt(byteArray, (ii * 4));
         }

         return intArray;
     }

/**
 * Insert an element into an already sorted vector
 * keeping the vector in sorted order
 *
 * @param v the objects to sort in order
 * @param toAdd the object to add
 *  @return true -  if no matches in list
                    else false
 */
    public static boolean insertElementIntoSortedList(Vector v, Object toAdd, Comparator c)
    {
        // Duplicates are refused: an element that compares equal to one already present is not
        // added, and false is returned.
        return insertElementIntoSortedList(v, toAdd, c, false);
    }

/**
 * Insert an element into an already sorted vector
 * keeping the vector in sorted order
 *
 * @param v the objects to sort in order
 * @param toAdd the object to add
 *  @param allowDuplicates
        true - allows dup matches (return true)
        else false
 *  @return true if the element was inserted, otherwise false
 */
    public static boolean insertElementIntoSortedList(Vector v, Object toAdd, Comparator c, boolean allowDuplicates )
    {
        boolean inserted = true;
        // Searches the whole vector, which must already be sorted by c. An empty vector gives last
        // -1, a result of -1, and so insertion at 0.
        int excessLocation = binarySearch(v, 0, v.size()-1, toAdd, c);

        if (excessLocation < 0) //then doesn't exist in v yet
        {
            // Decodes the insertion point: a result of -3 means insert at 2.
            v.insertElementAt(toAdd, -excessLocation - 1);
        }
        else // element exists already in v
        {
            if (allowDuplicates)
            {
                // Allow duplications, but add the duplicate element after
                // the matched element.
                int i = excessLocation + 1; // start search with next element
                // Increment until either of the following is true:
                // 1) i is at the end of the vector
                // 2) the compare method is no longer matching.
                while (i < v.size () && c.compare(toAdd, v.elementAt(i)) == 0)
                {
                    // The search may land anywhere inside a run of equal elements. Scanning
                    // forward to the end of the run places the new element last among its equals.
                    i++;
                }

                // Here, either:
                // 1) i = v.size() and the compare method has not yet
                // stopped matching, or
                // 2) the compare method has stopped matching.
                // In either case, i is the correct position to insert the
                // element.
                v.insertElementAt(toAdd, i);
            }
            else
            {
                // The vector is left unchanged when a duplicate is refused.
                inserted = false;
            }
        }

        return inserted;
    }

     /**
      * Performs a binary search on an already sorted Vector.
      * @param v the already sorted Vector array.
      * @param first the starting search element index.
      * @param last the ending search element index.
      * @param toFind the given element to find.
      * @param c method to determine if two elements are equal (Comparator interface).
      * @return position (if element found) or (-(insertion point) - 1) if the element is NOT in the array.
      */
     public static int binarySearch(Vector v, int first, int last, Object toFind, Comparator c)
     {
         // Only the comparator is checked. The range first..last must already be sorted by c, or
         // the result is meaningless.
         if (c == null)
         {
             throw new IllegalArgumentException("Null comparator");
         }

         int top = last, bottom = first, mid, compareVal;

         while (top >= bottom)
         {
             mid = (top + bottom) / 2;

             compareVal = c.compare(v.elementAt(mid),toFind);
             if (compareVal == 0)
             {
                 return mid;
             }
             else if (compareVal < 0)
             {
                 bottom = mid + 1;
             }
             else // must be a positive number
             {
                 top = mid - 1;
             }
         }
         // The insertion point p is encoded as -p-1, so p = 0 gives -1 and never collides with a
         // found index of 0.
         return ((-1*bottom)-1); // to differentiate between the postion and the -1
     }

     /**
      * Sorts the a Vector using the insertion sort algorithm.
      * @param v the Vector array to be sorted, and it must have indexed access (using a get method).
      * @param c instance of method to compare two objects.
      */
     public static void insertionSort(Vector v, Comparator c)
     {
         // For an empty or one-element vector, last is at most first and nothing happens.
         iSort(v,c, 0, v.size()-1);
     }

     /**
      * Performs an insertion sort on a Vector.
      * @param v the Vector array to be sorted, and it must have indexed access (using a get method).
      * @param c instance of method to compare two objects.
      * @param first starting element index.
      * @param last ending index.
      */
     public static void iSort(Vector v, Comparator c, int first, int last)
     {
         for (int nextPos = first + 1; nextPos <= last; nextPos++)
         {
             // Only an element smaller than its predecessor triggers a search, so already-sorted
             // input costs one comparison per element.
             if (c.compare(v.elementAt(nextPos),v.elementAt(nextPos - 1)) < 0)
             {
                 //  Obtain the index to insert nextPos in its correct place put marker on element to add
                 Object addition = v.elementAt(nextPos); // see binary search for insertionIndex
                 int insertionIndex = binarySearch(v, 0, nextPos - 1, addition, c);
                 if (insertionIndex < 0)
                 {
                     // Converts the encoded insertion point back: -3 becomes 2.
                     insertionIndex = (insertionIndex + 1) * -1;
                 }

                 // Shifts right starting from the end, so no element is overwritten before it has
                 // been moved.
                 for(int index = nextPos - 1; index >= insertionIndex; index --)
                 {
                     v.setElementAt(v.elementAt(index), index + 1);
                 }

                 v.setElementAt(addition, insertionIndex);
             }
         }
     }

     /**
      * Performs a quick sort on a Vector.
      * @param v the Vector array to be sorted, and it must have indexed access (using a get method).
      * @param c instance of method to compare two objects.
      */
     public static void quickSort(Vector v, Comparator c)
     {
         qSort(v,c, 0, v.size()-1);
     }

     /**
      * Quick sort helper method.
      * @param v the Vector array to be sorted, and it must have indexed access (using a get method).
      * @param c instance of method to compare two objects.
      * @param first starting array index.
      * @param last ending array index.
      */
     static void qSort(Vector v, Comparator c, int first, int last)
     {
         int pivotLocation;
         ArgumentStack argStack = new ArgumentStack();

         while (true)
         {
             if (first < last)
             {
                 // A range where last - first is below 15, so at most 15 elements, is handed to
                 // insertion sort.
                 if (last - first < MIN_SUBFILE_SIZE)
                 {
                     iSort(v,c, first, last);
                     /* We are sorting small numbers of elements,
                        insertion sort is more efficient
                     */
                 }
                 else
                 {
                     // sort the elements using quick sort at a high level
                     pivotLocation = partition(v,c,first, last);
                     // stack the one with larger length,
                     if (pivotLocation - first > last - pivotLocation)
                     {
                         // The larger side is pushed and the loop continues on the smaller side.
                         // This keeps pending ranges few relative to ArgumentStack's 128 slots (64
                         // pairs).
                         argStack.push(first);
                         argStack.push(pivotLocation - 1);
                         first = pivotLocation + 1;
                     }
                     else // pivotLocation - low <= high - pivotLocation
                     {
                         argStack.push(pivotLocation + 1);
                         argStack.push(last);
                         last = pivotLocation - 1;
                     }
                     continue;
                 }
             } // low >= high
             // end of the if part of the iterative loop
             if (argStack.isEmpty()) // stack empty so we are done
             {
                 return;
             }
             // switches in the top record in the stack
             last = argStack.pop(); // pop the top element
             first = argStack.pop();
         } // end of the while loop and the iterative loop itself
     }

     /**
      * Partitions two parts of the Vector.
      * @param v Vector array to be sorted.
      * @param c instance of method to compare two objects.
      * @param first starting array index.
      * @param last ending array index.
      * @return the partion array index.
      */
     static int partition(Vector v, Comparator c, int first, int last)
     {
         Object temp;

         // Partition the vector into two sides,
         // and return the pivot index.

         int mid = (first + last) / 2;

         // Move the split element to the front of the list.
         temp = v.elementAt(mid);
         // The middle element is the pivot, so already-sorted input does not degrade. It is parked
         // at first so the scan never moves it.
         v.setElementAt(v.elementAt(first), mid);
         v.setElementAt(temp, first);
         // Element at "first" is the split element.
         // Use it to split the other elements.
         // Increment pivotLocation from first to last and move
         // any element that is less than the splitting element
         // to pivotLocation
         int pivotLocation = first; // initialize pivotLocation to first
         Object pivotObject = v.elementAt(first);

         for (int ii = first + 1; ii <= last; ++ii)
         {
             // if this element is less than the splitting element,
             // append it to the pivotLocation subarray.
             if ((c.compare(v.elementAt(ii),pivotObject)) < 0)
             {
                 temp = v.elementAt(ii);
                 // Elements smaller than the pivot collect at first+1..pivotLocation. Equal and
                 // larger elements stay to the right.
                 v.setElementAt(v.elementAt(++pivotLocation), ii);
                 v.setElementAt(temp, pivotLocation);
             }
         }// swap the split element in first with the element to the right
         // of the partition, pivotLocation, and return pivotLocation
         temp = v.elementAt(pivotLocation);
         // The pivot lands at its final position, with smaller elements to its left and none
         // smaller to its right.
         v.setElementAt(v.elementAt(first), pivotLocation);
         v.setElementAt(temp, first);
         return pivotLocation;
     }

}
