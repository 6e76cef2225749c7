var app = Emp.parse(empBridge.getCurrentAppConfig());
Emp.page = new Emp.Page({layout: 'VBox', width: Emp.ViewSize.FillParent, height: Emp.ViewSize.FillParent});
Emp.page.add(new Emp.Label({value: app.appName, fontSize: '20'}));
Emp.page.render();
