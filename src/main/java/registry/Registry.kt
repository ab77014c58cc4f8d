package registry

interface ComponentFactory {
    /**
     * Builds components from the container it is handed; may return null.
     */
    fun createComponents(p0: ComponentContainer): Any?
}

// Handed in by the component runtime.
interface ComponentContainer
