package me.welretor.util

/**
 * Removes and returns the last element; throws NoSuchElementException when the list is empty.
 */
fun <T> MutableList<T>.removeLast(): T {
  // Checked first so an empty list gives NoSuchElementException rather than removeAt's
  // IndexOutOfBoundsException.
  if (isEmpty()) {
    throw NoSuchElementException("List is empty.")
  }
  return removeAt(lastIndex)
}
