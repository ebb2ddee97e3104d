package nl.telvevel.ibabsandroid.ui;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

import nl.telvevel.ibabsandroid.domain.agenda.Agenda;
import nl.telvevel.ibabsandroid.domain.agenda.Agendatype;

class BundleParameter implements Serializable
{
	public Map<Integer, ArrayList<Agenda>> AgendaMap;

	public Agendatype Agendatype;

}
