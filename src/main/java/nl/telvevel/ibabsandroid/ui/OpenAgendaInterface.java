package nl.telvevel.ibabsandroid.ui;

public interface OpenAgendaInterface {
    /**
     * Open the agenda with the given id.
     *
     * @param agendaId The id string for the requested agenda.
     */
    public abstract void openAgenda(String agendaId);
}
