package unnamed;

public interface ResultListener {

    /**
     * Tarea ejecutada para gestionar el resultado de la llamada,
     *  o el error en la llamada (error = true)
     * @param data el objeto resultante de la llamada
     * @param error si true indica que hubo un error en la llamada. Si false no hubo error
     */
    void onResult(ResultData data, final boolean error);
}
