package com.tornetor.android.util;

import com.tornetor.android.model.Identifiable;

import java.util.Collection;

public class ArrayUtils {

   /**
    * Shared zero-length result. Sharing it is harmless because a zero-length array has no elements
    * to change.
    */
   public static final long[] EMPTY_LONG_ARRAY = new long[0];

   /**
    * Merge array of longs.
    * 
    * @param args
    * @return
    */
   public static long[] merge(long[]... args) {
      // A first pass sizes the result so the arrays are copied exactly once. For example,
      // merge({1,2},{3}) gives size 3 and {1,2,3}. No arguments gives an empty array, and a null
      // element array throws.
      int size = 0;
      for (long[] array : args) {
         size += array.length;
      }
      long[] mergedArray = new long[size];
      int start = 0;
      for (long[] array : args) {
         System.arraycopy(array, 0, mergedArray, start, array.length);
         start += array.length;
      }
      return mergedArray;
   }

   /**
    * Create an array of longs from comma separated values
    * 
    * @param string
    * @return
    */
   public static long[] getLongArrayFromCommaSeparatedString(String string) {
      if (string == null || string.length() == 0) {
         return new long[0];
      } else {
         // String.split drops trailing empty tokens, so "1,2," gives {1,2}. A leading comma, or
         // spaces as in "1, 2", makes parseLong throw NumberFormatException.
         String[] tmpIds = string.split(",");
         long[] ret = new long[tmpIds.length];
         for (int i = 0; i < tmpIds.length; i++) {
            ret[i] = Long.parseLong(tmpIds[i]);
         }
         return ret;
      }
   }
  
   /**
    * Create an array of longs from the ids of the given identifiables
    * @param identifiable
    * @return
    */
   public static long[] getLongArrayFromIdentifiable(Collection<? extends Identifiable> identifiable) {
      // A null collection throws here. Ids keep the collection's iteration order.
      if (identifiable.size() == 0) {
         return new long[0];
      } else {
         long[] ret = new long[identifiable.size()];
         int i=0;
         for(Identifiable id : identifiable) {
            ret[i++] = id.getId();
         }
         return ret;
      }
   }

   // Object to Primitive
   //-----------------------------------------------------------------------

   /**
    * <p>Converts a collection of object Longs to primitives handling <code>null</code>.
    * 
    * <p>This method returns <code>null</code> for a <code>null</code> input collection.
    * 
    * @param input  a <code>Long</code> collection, may be <code>null</code>
    * @return a <code>long</code> array, <code>null</code> if null collection input
    * @throws NullPointerException if collection content is <code>null</code>
    */
   public static long[] toPrimitive(Collection<Long> input) {
       if (input == null) {
           return null;
       } else if (input.isEmpty()) {
           // An empty input returns the shared constant, not a new array.
           return EMPTY_LONG_ARRAY;
       }
       final long[] result = new long[input.size()];
       int i=0;
       // Unboxing a null element throws NullPointerException.
       for (Long f : input) {
           result[i] = f.longValue();
           i++;
       }
       return result;
   }

}
