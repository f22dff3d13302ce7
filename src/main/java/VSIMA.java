/*
 * A VS whose reading hooks do nothing: Lectura returns false and PasaLectura reports zero bytes,
 * so this class only paints its area and detaches image components.
 */
import java.awt.Graphics;

class VSIMA extends VS
{
private static final long serialVersionUID = 1L;
public VSIMA(byte[] Inf)
 {
 super(Inf);
 }


public void InicioLectura()
 {
 }
 
public int PasaLectura(byte[] Buf)
 {
 return 0;
 }

public void ProcesarLectura(boolean IndOp)
 {
 }

public boolean Lectura(int ind,int nci,byte[] Inf)
 {
 return false;
 }

public void ManejoCaret(int Op)
 {

 }


public void CambioTA()
 {
 }

public void Flecha(int op)
 {
 }

public void paintComponent(Graphics g)
 {
 if(!Area.Revisada)return;
 g.setFont(Pantalla.FontPS);
 super.PintaI(g);
 super.PintaF(g);
 }

public synchronized void PintarArea()
 {
 Escribir=false;
 repaint();
 }
 
/**
 * Each type 7 field that has an image component loses it, and UsosIMAE(-1) is called on its imae.
 */
public void BorrarCampos()
 {
 for(int i=0;i<Area.Campo.length;i++)
	{
	if(Area.Campo[i].Tipo==7&&Area.Campo[i].ima!=null)
		{
		remove(Area.Campo[i].ima);
		Area.Campo[i].ima=null;
		Area.Campo[i].imae.UsosIMAE(-1);
		}
	}
 }

}
