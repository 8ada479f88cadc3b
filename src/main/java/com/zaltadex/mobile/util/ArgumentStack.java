package com.zaltadex.mobile.util;

/**
 * An integer-based stack for use in iterative (non-recursive) sorting implementations.
 */
class ArgumentStack
{
    /**
     *  The maximum size of the stack.
     */
    private static final int MAX_STACK_SIZE = 128;

    /**
     * The internal stack.
     */
    private int[] m_stack;

    /**
     * The stack pointer.
     */
    private int m_top;

    /**
     * Constructs a new instance.
     */
    ArgumentStack()
    {
        // Fixed capacity of 128 ints, and it never grows.
        m_stack = new int[MAX_STACK_SIZE];
    }

    /**
     * Pushes a value onto the stack; the value is dropped if the stack is full.
     *
     * @param item the value.
     */
    void push(int item)
    {
        if (m_top < MAX_STACK_SIZE)
        {
            // A push onto a full stack is silently lost. A caller pushing pairs would then pop
            // mismatched values.
            m_stack[m_top++] = item;
        }
    }

    /**
     * Pops a value from the stack.
     *
     * @return the value or zero if the stack is empty.
     */
    int pop()
    {
        // Popping an empty stack returns 0, which looks the same as a stored 0. Check isEmpty
        // first.
        return (m_top > 0) ? m_stack[--m_top] : 0;
    }

    /**
     * Determines if the stack is empty.
     *
     * @return true (the stack is empty) or false (the stack is not empty).
     */
    boolean isEmpty()
    {
        return m_top <= 0;
    }

}
