/*
 * Serializable holder that lets an agenda type and a year-to-agendas map travel in a Bundle as a
 * single argument.
 */
package nl.telvevel.ibabsandroid.ui;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

import nl.telvevel.ibabsandroid.domain.agenda.Agenda;
import nl.telvevel.ibabsandroid.domain.agenda.Agendatype;

class BundleParameters implements Serializable
{
	public Agendatype agendatype;
	public Map<Integer, ArrayList<Agenda>> agendaMap;
}
