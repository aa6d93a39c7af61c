/*
 * Returns an array of length lastIndex padded with copies of the last element, or the same array
 * if it is already that long. Example: [1, 2] with 4 gives [1, 2, 2, 2].
 */
package app.util2;

public class ArrayUtils {

    public static int[] expandToSizeWithLastElement(int[] sourceArray, final int lastIndex){
        if (sourceArray.length < lastIndex) {
            int[] tempArray = new int[lastIndex];
            System.arraycopy(sourceArray, 0, tempArray, 0, sourceArray.length);
            for (int index = sourceArray.length; index < lastIndex; index++) {
                tempArray[index] = sourceArray[sourceArray.length - 1];
            }
            return tempArray;
        }
        return  sourceArray;
    }

}
