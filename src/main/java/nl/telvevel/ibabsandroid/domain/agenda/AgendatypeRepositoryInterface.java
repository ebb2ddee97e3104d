/*
 * Repository contract for agenda types, adding nothing to the generic one.
 */
package nl.telvevel.ibabsandroid.domain.agenda;

import nl.telvevel.ibabsandroid.domain.RepositoryInterface;

public interface AgendatypeRepositoryInterface extends RepositoryInterface<Agendatype> { }
